/*
 * Robolectric tests that drive HomeActivity against a local PosterServer. The server serves either
 * the shipped data folder or a temporary copy that twelveCategories builds from it. serve() must
 * run before an activity is built, because it starts the server and stores its URL in the
 * application. loaded() and await() then pump the looper until the asynchronous load finishes. The
 * tests follow a template tap from the row or grid through DownloadActivity into EditingActivity,
 * cover offline, error and permission paths, and check the paging arithmetic directly on
 * EndlessScrollListener and PosterListFragment.
 */
package com.dalvizo.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.crop.EndlessScrollListener;
import app.crop.PosterListFragment;

import com.dalvizo.banner.activity.editingactivity.EditingActivity;
import com.dalvizo.banner.activity.homeactivity.DownloadActivity;
import com.dalvizo.banner.activity.homeactivity.HomeActivity;
import com.dalvizo.banner.activity.sizeselectionactivity.SizeSelectionActivity;
import com.karumi.dexter.DexterActivity;
import com.sun.net.httpserver.HttpServer;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import utils.StorageHelper;
import posterserver.PosterServer;

/** Jobs 3-5: poster templates tab, category grid, opening a template. */
@RunWith(RobolectricTestRunner.class)
public class PosterJobTest {
    /**
     * Read once, when the class loads, from the poster.data system property, which the test run
     * must set. It is the source folder that copy() and serve(SHIPPED) read from.
     */
    private static final File SHIPPED = new File(System.getProperty("poster.data"));
    /**
     * Both storage permissions, so that they can be granted or denied together.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Gives each test its own folder, which JUnit deletes afterwards, so served data never leaks
     * between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by serve() and stopped in stop(). It stays null in tests that never serve, such as
     * pagingRules.
     */
    private HttpServer server;
    private String url;
    /**
     * The folder that twelveCategories fills. copy() writes into it, and the permission test
     * deletes a poster from it while the server is running.
     */
    private File data;

    @After
    public void stop() {
        if (server != null) {
            // A delay of 0 stops the server at once, freeing its port before the next test.
            server.stop(0);
        }
    }

    private void serve(File data) throws Exception {
        // Port 0 lets the OS choose a free port, which is then read back from the bound address.
        server = PosterServer.start(0, data);
        url = "http://localhost:" + server.getAddress().getPort();
        // Activities built after this call load from this URL, so serve() must come before home().
        PosterApplication.Companion.getInstance().setServerUrl(url);
    }

    /** Serves Cat 1..12 (Cat 1: posters 1000..1011, others: one; all template 101), opens home. */
    private HomeActivity twelveCategories() throws Exception {
        // Must be assigned before any copy() call, because copy() resolves every target against
        // this folder.
        data = tmp.newFolder();
        // The poster id carries across categories. Cat 1 takes 1000..1011 (12 posters), Cat 2
        // takes 1012, Cat 3 takes 1013, and so on up to Cat 12 at 1022.
        for (int c = 1, id = 1000; c <= 12; c++) {
            for (int p = 0; p < (c == 1 ? 12 : 1); p++, id++) {
                // Every poster is a copy of the shipped 101.json, so each one names the same
                // template assets.
                copy("categories/1/101.json", "categories/" + c + "/" + id + ".json");
            }
            // The row shows this title upper-cased ("CAT 1"), while the grid title keeps its case
            // ("Cat 1").
            Files.write(new File(data, "categories/" + c + "/name.txt").toPath(), ("Cat " + c).getBytes());
        }
        // Only these two assets are served. The editor test checks that both reach local storage.
        copy("upload/background/101.png", "upload/background/101.png");
        copy("upload/sticker/5.png", "upload/sticker/5.png");
        serve(data);
        return loaded(home());
    }

    private void copy(String src, String dst) throws Exception {
        // Creates any missing parent folders. Files.copy then throws if the target already exists,
        // but every target here is distinct.
        new File(data, dst).getParentFile().mkdirs();
        Files.copy(new File(SHIPPED, src).toPath(), new File(data, dst).toPath());
    }

    /** Runs the looper until done holds (the server answers on its threads). */
    private static void await(BooleanSupplier done) {
        // Stops after 300 rounds, so a condition that never holds cannot hang the test. It returns
        // without failing, and callers assert the state afterwards.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Jobs.settle(100);
        }
    }

    /** Waits for the list's first page or error layout. */
    private static HomeActivity loaded(HomeActivity home) {
        // Either the first page arriving or the error layout ends the wait. The offline test needs
        // the error path.
        await(() -> home.findViewById(R.id.loadingView).getVisibility() == View.GONE || home.findViewById(R.id.errorLayout).isShown());
        return home;
    }

    private static HomeActivity home() {
        // setup() runs create, start, resume and visible, so the list is laid out and its rows can
        // be found.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static View row(HomeActivity home, int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out. Callers
        // only use positions 0 and 1, which are on screen after loading.
        return ((RecyclerView) home.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView thumbs(HomeActivity home, int position) {
        // The row's own thumbnail list reuses the id R.id.recyclerView, so the lookup is scoped to
        // the row view rather than the activity.
        return row(home, position).findViewById(R.id.recyclerView);
    }

    private static RecyclerView openGrid(HomeActivity home) {
        // Tapping the first row's title opens Cat 1's grid fragment. Its list is then found by id
        // on the activity.
        row(home, 0).findViewById(R.id.snapTextView).performClick();
        Jobs.settle(500);
        return home.findViewById(R.id.rv_list);
    }

    private void assertDownload(Intent download, int postId) {
        assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
        // Both callers tap Cat 1, so the category id is fixed at 1.
        assertEquals(1, download.getIntExtra("cat_id", 0));
        assertEquals(postId, download.getIntExtra("post_id", 0));
        assertEquals(url + "/upload/thumb/" + postId + ".png", download.getStringExtra("thumbUrl"));
    }

    @Test
    public void templatesTabShowsRowsTenAPage() throws Exception {
        HomeActivity home = twelveCategories();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // Eleven items are 10 category rows plus one trailing item at position 10 with view type
        // 0. That item is gone after the last page: 12 rows give a count of 12.
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals(0, list.getAdapter().getItemViewType(10));
        assertEquals("CAT 1", ((TextView) row(home, 0).findViewById(R.id.snapTextView)).getText().toString());
        // Cat 1 has 12 posters, but its row shows only 5 thumbnails. Cat 2 has a single poster and
        // shows 1.
        assertEquals(5, thumbs(home, 0).getAdapter().getItemCount());
        assertEquals(1, thumbs(home, 1).getAdapter().getItemCount());
        // Records each insertion as "start+count". Removals are not recorded.
        StringBuilder inserted = new StringBuilder();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.append(start).append('+').append(count);
            }
        });
        // Scrolls to the end twice, settling each time. A single recorded insertion then shows the
        // second page arrived once and nothing followed.
        for (int i = 0; i < 2; i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            Jobs.settle(3500);
        }
        assertEquals(12, list.getAdapter().getItemCount());
        // "10+2" means both remaining categories were inserted at position 10 in a single
        // notification.
        assertEquals("the second page's rows are announced", "10+2", inserted.toString());
    }

    @Test
    public void offlineRetryLoadsOnceOnlineAndServerErrorOffersSizes() throws Exception {
        // Serves the shipped folder unchanged, which yields the 3 rows asserted below.
        serve(SHIPPED);
        ConnectivityManager net = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Kept so the network can be restored after the simulated outage.
        NetworkInfo online = net.getActiveNetworkInfo();
        // A null active network makes the app treat itself as offline.
        shadowOf(net).setActiveNetworkInfo(null);
        HomeActivity home = home();
        View offline = home.findViewById(R.id.noInternetLayout);
        // A retry while still offline must leave the no-internet layout showing.
        home.findViewById(R.id.btn_offline).performClick();
        assertEquals(View.VISIBLE, offline.getVisibility());
        shadowOf(net).setActiveNetworkInfo(online);
        home.findViewById(R.id.btn_offline).performClick();
        loaded(home);
        assertEquals(View.GONE, offline.getVisibility());
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // Points at a path the running server does not serve, so the next home's load fails and
        // shows the error layout.
        PosterApplication.Companion.getInstance().setServerUrl(url + "/missing");
        home = loaded(home());
        assertEquals(View.VISIBLE, home.findViewById(R.id.errorLayout).getVisibility());
        home.findViewById(R.id.btn_reconnect).performClick();
        // The reconnect button on the error layout leads to size selection rather than retrying.
        assertEquals(SizeSelectionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categoryTitleOpensPagedGridAndCloseReturns() throws Exception {
        HomeActivity home = twelveCategories();
        RecyclerView posters = openGrid(home);
        assertEquals("Cat 1", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
        // A two-column grid whose first page holds 10 of Cat 1's 12 posters. Unlike the rows list,
        // it has no extra trailing item.
        assertEquals(2, ((GridLayoutManager) posters.getLayoutManager()).getSpanCount());
        assertEquals(10, posters.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            posters.scrollToPosition(posters.getAdapter().getItemCount() - 1);
            Jobs.settle(3500);
        }
        assertEquals(12, posters.getAdapter().getItemCount());
        home.findViewById(R.id.btnClose).performClick();
        Jobs.settle(500);
        // Closing removes the category fragment by its tag and restores the tab title.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("template_category_from"));
        assertEquals("POSTER TEMPLATES", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void thumbnailOpensTemplateInEditor() throws Exception {
        HomeActivity home = twelveCategories();
        // What current Android grants: reading; the legacy write permission stays denied.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Child 1 of Cat 1's row is poster 1001, since ids run 1000, 1001, … in row order.
        thumbs(home, 0).getChildAt(1).performClick();
        Intent download = shadowOf(home).getNextStartedActivity();
        assertDownload(download, 1001);
        // DownloadActivity receives exactly the intent that the tap produced.
        DownloadActivity loader = Robolectric.buildActivity(DownloadActivity.class, download).setup().get();
        // The loader finishes itself once it has downloaded the assets and handed off to the
        // editor.
        await(loader::isFinishing);
        assertTrue(new File(StorageHelper.getTemplateDir(loader), "101.png").isFile());
        assertTrue(new File(StorageHelper.getStorageDirectory(loader), "5.png").isFile());
        // The editor is built from the intent that the loader started.
        EditingActivity editor = Robolectric.buildActivity(EditingActivity.class, shadowOf(loader).getNextStartedActivity()).setup().get();
        ImageView background = editor.findViewById(R.id.backgroundImage);
        List<Sticker> laid = ((StickerView) editor.findViewById(R.id.mainStickerView)).getStickers();
        // Three stickers in total, two of them text, with the background drawn. The wait covers
        // the asynchronous decoding.
        await(() -> background.getDrawable() != null && laid.size() == 3);
        assertNotNull(background.getDrawable());
        assertEquals(3, laid.size());
        assertEquals(2, laid.stream().filter(TextSticker.class::isInstance).count());

        // Child 3 of the freshly opened grid is poster 1003. This holds because the grid is at its
        // top, so child index equals adapter position.
        openGrid(home).getChildAt(3).performClick();
        assertDownload(shadowOf(home).getNextStartedActivity(), 1003);
    }

    @Test
    public void deniedPermissionOpensNothingAndLostTemplateCloses() throws Exception {
        HomeActivity home = twelveCategories();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        thumbs(home, 0).getChildAt(0).performClick();
        // The user denies Dexter's prompt.
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(dexter).getNextStartedActivity();
        int denied = PackageManager.PERMISSION_DENIED;
        // The result array holds one DENIED entry for each of the two permissions the prompt
        // requested.
        dexter.onRequestPermissionsResult(42, shadowOf(dexter).getLastRequestedPermission().requestedPermissions, new int[] {denied, denied});
        Jobs.settle(500);
        assertEquals("Need Permissions", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // After the refusal the app shows its dialog and starts nothing.
        assertNull(shadowOf(home).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Removing 1000.json while the list stays loaded means the later download of poster 1000
        // gets no template.
        new File(data, "categories/1/1000.json").delete();
        thumbs(home, 0).getChildAt(0).performClick();
        DownloadActivity loader = Robolectric.buildActivity(DownloadActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        await(loader::isFinishing);
        // A failed download shows the download_failed toast and closes the loader.
        assertEquals(loader.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(loader.isFinishing());
    }

    /** Pages the list's endless-scroll rule asks for, given its layout's state. */
    private static int loads(int shown, int total, int first, boolean loading, boolean lastPage) {
        int[] count = {0};
        new EndlessScrollListener(new LinearLayoutManager(RuntimeEnvironment.getApplication()) {
            public int getChildCount() { return shown; }
            public int getItemCount() { return total; }
            public int findFirstVisibleItemPosition() { return first; }
        }) {
            protected void loadMore() { count[0]++; }
            public boolean isLastPage() { return lastPage; }
            public boolean isLoading() { return loading; }
        }.onScrolled(null, 0, 0);
        return count[0];
    }

    @Test
    public void pagingRules() {
        PosterListFragment list = new PosterListFragment();
        // ceilPages rounds up: 41/10 = 4.1 gives 5, 4.0 gives 4, and 0.3 gives 1.
        assertEquals(Arrays.asList(5, 4, 1), Arrays.asList(list.ceilPages(41 / 10.0), list.ceilPages(40 / 10.0), list.ceilPages(3 / 10.0)));
        // Cases in order. 5 shown + first 15 = 20 reaches the total of 20, so it loads once. First
        // 14 gives 19 < 20, so no load. Loading is in progress, so no load. The last page is
        // reached, so no load. All 9 items are visible from position 0: even though 9 + 0 reaches
        // 9, nothing loads.
        assertEquals(Arrays.asList(1, 0, 0, 0, 0), Arrays.asList(loads(5, 20, 15, false, false), loads(5, 20, 14, false, false),
                loads(5, 20, 15, true, false), loads(5, 20, 15, false, true), loads(9, 9, 0, false, false)));
    }
}
