/*
 * Robolectric tests of the interstitial gate in the home, size-selection and editor screens.
 * Before each test a PosterServer starts on a free port over the folder named by the "poster.data"
 * system property, and the application is pointed at it. After each test the server stops and
 * AdUtils.adConfig is restored. Requests are counted from the "No fill." lines each activity logs
 * under its own tag. With the FilledAd shadow, a load fills for one chosen activity class, and
 * FakeAd lets the test end the shown ad through its full-screen callback.
 */
package com.dalvizo.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvizo.banner.activity.editingactivity.EditingActivity;
import com.dalvizo.banner.activity.homeactivity.HomeActivity;
import com.dalvizo.banner.activity.shareactivity.ShareImageActivity;
import com.dalvizo.banner.activity.sizeselectionactivity.SizeSelectionActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import app.async.AdConfig;
import database.SavedTemplate;
import database.TemplateDatabase;
import posterserver.PosterServer;
import utils.AdUtils;
import utils.Preferences;

/** Job 18: the interstitial gate; the stand-in answers no fill, so every action goes on at once. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdJobTest {
    /**
     * adConfig is a mutable static, so a test that replaces it or sets it to null would change
     * every later test unless it is put back from this copy.
     */
    private static final AdConfig SHIPPED = AdUtils.adConfig;
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and the real port is read back from the
        // server's address for the URL.
        server = PosterServer.start(0, new File(System.getProperty("poster.data")));
        PosterApplication.Companion.getInstance().setServerUrl("http://localhost:" + server.getAddress().getPort());
    }

    @After
    public void restore() {
        server.stop(0);
        AdUtils.adConfig = SHIPPED;
    }

    /** The "no fill" answers the activity logged under its tag: one per interstitial request. */
    private static long requests(String tag) {
        // Counts every matching message logged under the tag during the test, so several
        // activities built with the same tag add up.
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> "No fill.".equals(l.msg)).count();
    }

    private static HomeActivity home() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Jobs.settle(1000);
        return activity;
    }

    private static SizeSelectionActivity sizes() {
        SizeSelectionActivity activity = Robolectric.buildActivity(SizeSelectionActivity.class).setup().get();
        Jobs.settle(500);
        return activity;
    }

    /** Opens a tab and returns the first item of its page's list (page 2: saved templates, page 3: saved images). */
    private static View first(HomeActivity activity, int tab, int page, int list) {
        activity.findViewById(tab).performClick();
        Jobs.settle(1000);
        // FragmentStateAdapter tags each page fragment "f" plus its item id, so "f2" and "f3" find
        // the pages named in the comment above.
        RecyclerView items = activity.getSupportFragmentManager().findFragmentByTag("f" + page).requireView().findViewById(list);
        // Gives null when the list has laid out no rows.
        return items.getChildAt(0);
    }

    private static void save(EditingActivity editor) {
        ((ViewGroup) editor.findViewById(R.id.designToolView)).getChildAt(4).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        Jobs.settle(2000);
    }

    @Test
    public void homeRequestsAndShareAndTemplateEditGoOnAtOnce() {
        Context context = RuntimeEnvironment.getApplication();
        FakeMediaStore.install();
        // One image under "DCIM/Poster Design/" and one "USER" template give page 3 and page 2 one
        // item each to tap.
        ContentValues image = new ContentValues();
        image.put(MediaStore.MediaColumns.DISPLAY_NAME, "p.png");
        image.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Poster Design/");
        Uri saved = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        SavedTemplate template = new SavedTemplate();
        template.setCategory("USER");
        template.setAspectRatio("16:9");
        template.setImagePath(new File(context.getFilesDir(), "t.png").getPath());
        TemplateDatabase.getInstance(context).insertTemplate(template);

        HomeActivity activity = home();
        // The home screen asks for exactly one interstitial on start.
        assertEquals(1, requests("HomeActivity"));
        first(activity, R.id.l_item_profile_list, 2, R.id.user_templates).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditingActivity.class.getName(), editor.getComponent().getClassName());
        // The template's category reaches the editor as the "Temp_Type" extra.
        assertEquals("USER", editor.getStringExtra("Temp_Type"));
        first(activity, R.id.l_item_notification, 3, R.id.recyclerView).findViewById(R.id.ivItem).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        // The share screen gets the URI the fake media store returned for the inserted image.
        assertEquals(saved, share.getData());
    }

    @Test
    public void sizeSelectionRequestsAndDoneOpensTheEditorAtOnce() {
        SizeSelectionActivity activity = sizes();
        assertEquals(1, requests("SizeSelectionActivity"));
        // A load with no fill leaves the activity without an ad, so Done must not wait for one.
        assertNull(activity.getInterstitialAd());
        shadowOf(activity).clickMenuItem(R.id.action_done);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditingActivity.class.getName(), editor.getComponent().getClassName());
        // With nothing chosen, the editor opens with the "1:1" ratio.
        assertEquals("1:1", editor.getStringExtra("ratio"));
    }

    @Test
    public void editorRequestsAndShareAfterSaveOpensAtOnce() {
        FakeMediaStore.install();
        EditingActivity editor = Jobs.blankEditor();
        // The editor logs under the tag "CreatePosterActivityNew", not under its class name.
        assertEquals(1, requests("CreatePosterActivityNew"));
        save(editor);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("Poster", share.getStringExtra("way"));
    }

    /** The gate: a request only while ads are enabled and the config says status 1. */
    @Test
    public void noRequestUnlessEnabledWithStatusOne() {
        Context context = RuntimeEnvironment.getApplication();
        // Same ad unit, but status 0 must block the request.
        AdUtils.adConfig = new AdConfig(0, SHIPPED.getInterstitialAdId());
        home();
        Jobs.blankEditor();
        // A null config must block it as well, and the activities must still start.
        AdUtils.adConfig = null;
        home();
        sizes();
        assertEquals("status 0 / no config", 0, requests("HomeActivity") + requests("SizeSelectionActivity") + requests("CreatePosterActivityNew"));
        AdUtils.adConfig = SHIPPED;
        // The flag persists in shared preferences, so every activity built after this reads it.
        new Preferences(context).putBoolean("isAdsDisabled", true);
        SizeSelectionActivity sizes = sizes();
        home();
        assertEquals("ads disabled", 0, requests("HomeActivity") + requests("SizeSelectionActivity"));
        // Even with ads off, ivButton still opens the editor.
        sizes.findViewById(R.id.ivButton).performClick();
        assertEquals(EditingActivity.class.getName(), shadowOf(sizes).getNextStartedActivity().getComponent().getClassName());
        // With no active network, isNetworkAvailable returns false, so no request is made even
        // though the flag is still set.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home();
        Jobs.blankEditor();
        assertEquals("offline", 0, requests("HomeActivity") + requests("SizeSelectionActivity") + requests("CreatePosterActivityNew"));
    }

    /**
     * Shows the loaded ad through the action, ends it by a dismissal and then by a failed show: either way
     * the share screen opens and the ad is cleared, so the action's next run goes on without it.
     */
    private static void endShownAd(Activity activity, Runnable action, Consumer<InterstitialAd> rearm) {
        FakeAd ad = FilledAd.loaded;
        // The first pass ends the ad by dismissal, the second by a failed show; rearm hands the
        // same ad back so the second pass can show it again.
        for (boolean dismissed : new boolean[]{true, false}) {
            action.run();
            assertSame(activity, ad.shownOn);
            // While the ad is on screen nothing starts, so sharing waits for the callback.
            assertNull(shadowOf(activity).getNextStartedActivity());
            if (dismissed) {
                ad.callback.onAdDismissedFullScreenContent();
            } else {
                ad.callback.onAdFailedToShowFullScreenContent(new AdError(0, "Failed to show."));
            }
            assertEquals(ShareImageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // Resetting shownOn lets the next run prove that show was not called again, meaning
            // the activity dropped its ad in the callback.
            ad.shownOn = null;
            action.run();
            assertNull(ad.shownOn);
            assertEquals(ShareImageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            rearm.accept(ad);
        }
    }

    @Test
    @Config(shadows = FilledAd.class)
    public void homeCallbackDismissOrFailedShowShares() {
        FilledAd.fillFor = HomeActivity.class;
        HomeActivity activity = home();
        // Sets the home screen's template mode before the share action runs.
        activity.setTemplateMode(false, true);
        // Setting the share URI is the action that shows the ad or, with no ad, opens the share
        // screen.
        endShownAd(activity, () -> activity.setShareUri(Uri.parse("content://media/external/images/media/7")), activity::setInterstitialAd);
    }

    @Test
    @Config(shadows = FilledAd.class)
    public void editorCallbackDismissOrFailedShowShares() {
        FakeMediaStore.install();
        FilledAd.fillFor = EditingActivity.class;
        EditingActivity editor = Jobs.blankEditor();
        endShownAd(editor, () -> save(editor), editor::setInterstitialAd);
    }

    /** An ad that records where it was shown; the test plays the user closing it through its callback. */
    public static class FakeAd extends InterstitialAd {
        /**
         * Package-private so endShownAd can call the callback the activity set and read where the
         * ad was shown.
         */
        FullScreenContentCallback callback;
        Activity shownOn;

        @Override
        public FullScreenContentCallback getFullScreenContentCallback() {
            return callback;
        }

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
            callback = fullScreenContentCallback;
        }

        @Override
        public void show(Activity activity) {
            shownOn = activity;
        }
    }

    /** Lets a load fill for one activity class, so its own onAdLoaded keeps the ad and sets its callback. */
    @Implements(InterstitialAd.class)
    public static class FilledAd {
        static Class<?> fillFor;
        static FakeAd loaded;

        @Implementation
        protected static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
            // The class must match exactly, so loads from any other activity get no callback at
            // all.
            if (context.getClass() == fillFor) {
                loaded = new FakeAd();
                // The callback runs synchronously inside load, so the activity holds the ad as
                // soon as its request returns.
                callback.onAdLoaded(loaded);
            }
        }
    }
}
