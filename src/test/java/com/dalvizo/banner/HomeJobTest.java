/*
 * Checks the home screen, its tabs and its navigation drawer against a local PosterServer. The
 * server is started on a free port from the poster.data directory before each test and stopped
 * after it. Tests act through clicks, back presses and direct calls to HomeActivity's
 * setTemplateMode, setEditParams and setShareUri. They then check titles, visibilities, the pager
 * page, the fragment manager and the intents Robolectric records. Each template case calls
 * setTemplateMode first and then the matching setter, and drawer state is read only after
 * drawFrames has run.
 */
package com.dalvizo.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dalvizo.banner.activity.PrivacyPolicyActivity;
import com.dalvizo.banner.activity.editingactivity.EditingActivity;
import com.dalvizo.banner.activity.homeactivity.HomeActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.crop.GalleryFragment;
import app.crop.PosterListFragment;
import app.crop.SizeSelectionFragment;
import app.crop.ThirdTabFragment;
import posterserver.PosterServer;

/** Jobs 1 and 2: the home screen, its tabs and its drawer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobTest {
    /**
     * Started fresh for each test; its URL is given to PosterApplication before the activity is
     * built, so the first category load reaches it.
     */
    private HttpServer server;
    private HomeActivity home;

    @Before
    public void launch() throws Exception {
        server = PosterServer.start(0, new File(System.getProperty("poster.data")));
        PosterApplication.Companion.getInstance().setServerUrl("http://localhost:" + server.getAddress().getPort());
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // One second of settling lets the category list arrive before the tests look at rows.
        Jobs.settle(1000);
    }

    @After
    public void stopServer() {
        // Stops at once, so the next test's launch can start its own server.
        server.stop(0);
    }

    private String title() {
        return ((TextView) home.findViewById(R.id.tv_title)).getText().toString();
    }

    /** Draws the screen frame by frame, as the device does, so the drawer's slide runs. */
    private DrawerLayout drawFrames() {
        View screen = home.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Twenty frames, each followed by 50 ms of looper time, give the slide one second of clock
        // time.
        for (int i = 0; i < 20; i++) {
            screen.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The DrawerLayout is reached as the parent of the navigation view.
        return (DrawerLayout) home.findViewById(R.id.navigation).getParent();
    }

    @Test
    public void homeOpensWithTabsThatMoveThePagerAndAnIconThatOpensTheDrawer() {
        assertEquals("POSTER TEMPLATES", title());
        assertEquals(View.VISIBLE, home.findViewById(R.id.navigationIV).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.btnClose).getVisibility());
        ViewPager2 pager = home.findViewById(R.id.viewpager);
        Class<?>[] pages = {PosterListFragment.class, SizeSelectionFragment.class, ThirdTabFragment.class, GalleryFragment.class};
        for (int i = 0; i < pages.length; i++) {
            // Fragments are found by the tag "f" plus their position, the tag ViewPager2's
            // FragmentStateAdapter uses with default item ids.
            assertEquals(pages[i], home.getSupportFragmentManager().findFragmentByTag("f" + i).getClass());
        }
        int[] tabs = {R.id.l_item_search, R.id.l_item_profile_list, R.id.l_item_notification, R.id.l_item_home};
        String[] titles = {"Create Custom", "Edit Saved Templates", "Saved Poster Images", "POSTER TEMPLATES"};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            Jobs.settle(300);
            // Tab i moves the pager to (i + 1) % 4: search goes to 1, profile list to 2,
            // notification to 3 and home to 0.
            assertEquals((i + 1) % 4, pager.getCurrentItem());
            assertEquals(titles[i], title());
        }
        assertFalse(drawFrames().isDrawerOpen(GravityCompat.START));
        home.findViewById(R.id.navigationIV).performClick();
        assertTrue(drawFrames().isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void closeAndBackLeaveACategoryForTheHomeTitle() {
        RecyclerView rows = home.findViewById(R.id.recyclerView);
        // The first pass leaves the category by the close button and the second by a back press;
        // both must return to the same home state.
        for (int i = 0; i < 2; i++) {
            for (int t = 0; t < 50 && rows.getChildCount() == 0; t++) { // the categories load from the server
                Jobs.settle(100);
            }
            TextView category = rows.getChildAt(0).findViewById(R.id.snapTextView);
            category.performClick();
            Jobs.settle(500);
            // Title and row text may differ in case, hence the case-insensitive match.
            assertTrue(title().equalsIgnoreCase(category.getText().toString()));
            assertEquals(View.VISIBLE, home.findViewById(R.id.btnClose).getVisibility());
            assertEquals(View.GONE, home.findViewById(R.id.navigationIV).getVisibility());
            if (i == 0) {
                home.findViewById(R.id.btnClose).performClick();
            } else {
                home.onBackPressed();
            }
            Jobs.settle(300);
            assertEquals("POSTER TEMPLATES", title());
            assertEquals(View.GONE, home.findViewById(R.id.btnClose).getVisibility());
            assertEquals(View.VISIBLE, home.findViewById(R.id.navigationIV).getVisibility());
            // The category fragment must be removed, not merely hidden, and the back press must
            // not finish the activity.
            assertNull(home.getSupportFragmentManager().findFragmentByTag("template_category_from"));
            assertFalse(home.isFinishing());
        }
    }

    @Test
    public void drawerOpensPrivacyRatesAndShares() {
        home.findViewById(R.id.navigationIV).performClick();
        drawFrames();
        home.findViewById(R.id.nav_privacy).performClick();
        // Each click's started intent is taken from the shadow's queue in order, so the three
        // reads get the privacy, rate and share intents.
        Intent privacy = shadowOf(home).getNextStartedActivity();
        // The privacy intent is started in its own activity to check the policy text it shows.
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, privacy).setup().get();
        assertEquals(home.getString(R.string.privacy_policy_text), ((TextView) policy.findViewById(R.id.privacy_text)).getText().toString());
        home.findViewById(R.id.nav_rate).performClick();
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=com.dalvizo.banner"), rate.getData());
        home.findViewById(R.id.nav_share).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.dalvizo.banner"));
        // No market app: the store page opens in whatever answers https.
        Application app = RuntimeEnvironment.getApplication();
        // With activity checks on, starting an intent that nothing resolves fails, so the market
        // link has no taker; the fake browser registered for https VIEW is the only one.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        home.findViewById(R.id.nav_rate).performClick();
        // The rate item then falls back to the https store page.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.dalvizo.banner"), shadowOf(home).getNextStartedActivity().getData());
    }

    /** continueAfterAd's ratio → save size table: a listed ratio, and the 1080:1440 fallback. */
    @Test
    public void templateModeSaveSizeFollowsTheRatioTable() {
        // Template mode without share; setEditParams then starts the editor at once.
        home.setTemplateMode(true, false);
        home.setEditParams(3, "USER", "16:9");
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(EditingActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(3, editor.getIntExtra("position", -1));
        assertEquals("USER", editor.getStringExtra("Temp_Type"));
        assertEquals("16:9", editor.getStringExtra("ratio"));
        assertFalse(editor.getBooleanExtra("loadUserFrame", true));
        // 16:9 maps to 1280:720, and 5:4, which is not listed, falls back to 1080:1440.
        assertEquals("1280:720", editor.getStringExtra("saveSize"));
        home.setEditParams(3, "USER", "5:4");
        assertEquals("1080:1440", shadowOf(home).getNextStartedActivity().getStringExtra("saveSize"));
    }

    /** continueAfterAd stays on the home screen without a position, a template type or a share Uri. */
    @Test
    public void nothingOpensWithoutPositionTypeOrShareUri() {
        home.setTemplateMode(true, false);
        // Position -1, a null template type and share mode with a null Uri are each tried; one
        // null check at the end covers all three, since no earlier intent was queued.
        home.setEditParams(-1, "USER", "1:1");
        home.setEditParams(0, null, "1:1");
        home.setTemplateMode(false, true);
        home.setShareUri(null);
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
