/*
 * Robolectric tests for choosing a canvas size: the home screen's Create page starts the size
 * picker, touch moves its carousel, and Done or the picker's button starts the editor with the
 * centred size. SIZES lists the expected items in carousel order, and the helpers check each one
 * against what the picker shows and what the editor's intent carries. Robolectric records started
 * activities instead of running them, so each test builds the next activity from the recorded
 * intent itself.
 */
package com.dalvizo.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.dalvizo.banner.activity.editingactivity.EditingActivity;
import com.dalvizo.banner.activity.homeactivity.HomeActivity;
import com.dalvizo.banner.activity.sizeselectionactivity.SizeSelectionActivity;
import com.xiaopo.flying.sticker.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 6, create custom: Create tab, size carousel, Done, blank editor. */
@RunWith(RobolectricTestRunner.class)
public class SizeJobTest {
    /** The size list as the app gives it: title, ratio, width, height. */
    private static final String[][] SIZES = {
            {"Instagram Post", "1:1", "1080", "1080"}, {"Instagram Story", "9:16", "1080", "1920"},
            {"Facebook Cover", "205:78", "820", "312"}, {"Whatsapp Story", "9:16", "1080", "1920"},
            {"Twitter Post", "2:1", "1024", "512"}, {"Printrest Graphic", "735:1102", "735", "1102"},
            {"Blog Graphic", "2:3", "800", "1200"}, {"Blog Banner", "560:315", "560", "315"},
            {"Youtube Thumbnail", "16:9", "1280", "720"}, {"Snapchat Geofilter", "6:13", "1080", "2340"},
            {"Facebook Ad", "300:157", "1200", "628"}};

    /** Drags the carousel one item to the left by touch, comes to rest, releases, and lets it snap. */
    private static void swipeOneItem(SizeSelectionActivity sizes) {
        View carousel = sizes.findViewById(R.id.rvSize);
        // Dragging left by the width of the first child moves exactly one item forward: with 300
        // px items, dx is -300. This assumes every item has that width and at least one child is
        // laid out.
        float dx = -((ViewGroup) carousel).getChildAt(0).getWidth();
        float x = carousel.getWidth() / 2f;
        float y = carousel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        carousel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 16 ms apart, each a tenth of dx, bring the finger to x + dx on the tenth; with
        // dx = -300, each step is -30 px.
        for (int i = 1; i <= 10; i++) {
            carousel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        // A last move at the same point, long after the others, leaves no speed to measure, so the
        // release snaps to the nearest item instead of flinging past it.
        carousel.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        carousel.dispatchTouchEvent(MotionEvent.obtain(t, t + 410, MotionEvent.ACTION_UP, x + dx, y, 0));
        Jobs.settle(500);
    }

    /** Checks the centred size shown: its title, its "WxH" text and the preview's ratio. */
    private static void assertShown(SizeSelectionActivity sizes, String[] size) {
        assertEquals(size[0], ((TextView) sizes.findViewById(R.id.title)).getText().toString());
        // The size text uses a capital X, as in "1080X1920", built from the width and height
        // columns.
        assertEquals(size[2] + "X" + size[3], ((TextView) sizes.findViewById(R.id.txt_size)).getText().toString());
        View preview = sizes.findViewById(R.id.rv_layout);
        // The preview's ratio is the pixel pair, not the reduced column: Facebook Cover expects
        // "820:312", not "205:78".
        assertEquals(size[2] + ":" + size[3], ((ConstraintLayout.LayoutParams) preview.getLayoutParams()).dimensionRatio);
        float w = Float.parseFloat(size[2]) / Float.parseFloat(size[3]);
        // The laid-out preview must match within 0.05: for Instagram Story, 1080 / 1920 = 0.5625,
        // so anything from 0.5125 to 0.6125 passes.
        assertEquals(w, preview.getWidth() / (float) preview.getHeight(), 0.05f);
    }

    private static void assertEditorIntent(Intent editor, String[] size) {
        assertEquals(EditingActivity.class.getName(), editor.getComponent().getClassName());
        // Both forms of the size travel together: "ratio" gets the reduced column ("9:16") and
        // "saveSize" gets the pixel pair ("1080:1920").
        assertEquals(size[1], editor.getStringExtra("ratio"));
        assertEquals(size[2] + ":" + size[3], editor.getStringExtra("saveSize"));
        assertEquals("#FFFFFF", editor.getStringExtra("hex"));
        assertEquals("", editor.getStringExtra("profile"));
        assertTrue(editor.getBooleanExtra("loadUserFrame", false));
    }

    @Test
    public void createTabPicksASizeAndDoneOpensABlankEditorOfThatRatio() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Jobs.settle(500);
        // This click must switch the home screen to page 1 of the pager, with the title "Create
        // Custom".
        home.findViewById(R.id.l_item_search).performClick();
        Jobs.settle(300);
        assertEquals("Create Custom", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(1, ((ViewPager2) home.findViewById(R.id.viewpager)).getCurrentItem());
        assertNotNull(((LottieAnimationView) home.findViewById(R.id.animationView)).getComposition());
        home.findViewById(R.id.startButton).performClick();
        // Pops the intent that the start button started; the picker does not run until it is built
        // below.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SizeSelectionActivity.class.getName(), next.getComponent().getClassName());

        SizeSelectionActivity sizes = Robolectric.buildActivity(SizeSelectionActivity.class, next).setup().get();
        Jobs.settle(500);
        assertShown(sizes, SIZES[0]);
        swipeOneItem(sizes);
        assertShown(sizes, SIZES[1]);
        // Done in the toolbar menu must open the editor with the centred size and finish the
        // picker.
        shadowOf(sizes).clickMenuItem(R.id.action_done);
        Intent editor = shadowOf(sizes).getNextStartedActivity();
        assertEditorIntent(editor, SIZES[1]);
        assertTrue(sizes.isFinishing());

        EditingActivity activity = Robolectric.buildActivity(EditingActivity.class, editor).setup().get();
        Jobs.settle(500);
        View background = activity.findViewById(R.id.backgroundImage);
        assertEquals(Color.WHITE, ((ColorDrawable) background.getBackground()).getColor());
        View canvas = activity.findViewById(R.id.mainLayoutContainer);
        // The canvas follows the "ratio" extra, so it reads "9:16"; "saveSize" would have given
        // "1080:1920".
        assertEquals("9:16", ((ConstraintLayout.LayoutParams) canvas.getLayoutParams()).dimensionRatio);
        assertEquals(9 / 16f, canvas.getWidth() / (float) canvas.getHeight(), 0.05f);
        assertTrue(((StickerView) activity.findViewById(R.id.mainStickerView)).getStickers().isEmpty());
    }

    @Test
    public void carouselReportsEachSizeOfTheListAndTheButtonOpensTheEditorWithIt() {
        // Built without the home screen's intent, so the list and the launch must work on their
        // own.
        SizeSelectionActivity sizes = Robolectric.buildActivity(SizeSelectionActivity.class).setup().get();
        Jobs.settle(500);
        // Walks all eleven entries with a swipe before each one but the first, ten swipes in all;
        // the two 9:16 stories have equal sizes but different titles, and each must be reached.
        for (int i = 0; i < SIZES.length; i++) {
            if (i > 0) {
                swipeOneItem(sizes);
            }
            assertShown(sizes, SIZES[i]);
            sizes.findViewById(R.id.ivButton).performClick();
            // getNextStartedActivity removes what it returns, so each pass reads only the intent
            // started by its own click.
            assertEditorIntent(shadowOf(sizes).getNextStartedActivity(), SIZES[i]);
        }
    }

    @Test
    public void doneBeforeAnyItemIsCentredDoesNothingAndUpGoesBack() {
        // create() alone leaves the activity unstarted and not laid out, so no carousel item is
        // centred yet.
        SizeSelectionActivity sizes = Robolectric.buildActivity(SizeSelectionActivity.class).create().get();
        sizes.findViewById(R.id.ivButton).performClick();
        shadowOf(sizes).clickMenuItem(R.id.action_done);
        // Neither the button nor Done may start anything, and the picker must stay open.
        assertNull(shadowOf(sizes).getNextStartedActivity());
        assertFalse(sizes.isFinishing());

        Toolbar toolbar = sizes.findViewById(R.id.toolbar);
        // The toolbar's Up arrow is an ImageButton child, so clicking every such child presses it,
        // and that must finish the picker.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(sizes.isFinishing());
    }
}
