/*
 * Robolectric tests that drive the editor's tools through its views and check what the canvas
 * draws. Results are read as pixels by drawing a view into a bitmap, and colour changes are
 * measured as the sum of RGB channel differences. Tools are opened by their index in the
 * designToolView row: 0 adds text, 2 opens the background picker, 3 shows the effects. The
 * background helper starts BGImageActivity from the editor's request, lets the test tap it and
 * hands its result back. Touch helpers send a down, move and up sequence, and undo and redo are
 * checked by the texts on the canvas together with the buttons' clickable state and icons.
 */
package com.dalvizo.banner;

import static com.dalvizo.banner.Jobs.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvizo.banner.activity.backgroundactivity.BGImageActivity;
import com.dalvizo.banner.activity.editingactivity.EditingActivity;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextInfo;
import com.xiaopo.flying.sticker.TextSticker;

import fragment.LayerPanel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 9-11: the editor's background, effects and canvas tools. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasJobTest {
    /**
     * The view must already have a non-zero size, since Bitmap.createBitmap throws for zero width
     * or height.
     */
    static int pixel(View view, int x, int y) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot.getPixel(x, y);
    }

    static int centre(View v) {
        return pixel(v, v.getWidth() / 2, v.getHeight() / 2);
    }

    static int distance(int a, int b) {
        // Alpha is ignored. White against red gives 0 + 255 + 255 = 510.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b));
    }

    static void tool(EditingActivity editor, int index) {
        ((ViewGroup) editor.findViewById(R.id.designToolView)).getChildAt(index).performClick();
    }

    /** Background tool, taps on BGImageActivity, its result to the editor. */
    static Activity background(EditingActivity editor, Consumer<Activity> taps) {
        tool(editor, 2);
        // The same request intent is later passed to receiveResult, so the result matches the
        // editor's request code.
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(BGImageActivity.class.getName(), request.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(BGImageActivity.class, request).setup().get();
        taps.accept(picker);
        // The picker must finish itself after a choice or a cancel, or the test fails here.
        assertTrue(picker.isFinishing());
        // Delivers the picker's result code and intent to the editor, as the system would on
        // return.
        shadowOf(editor).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle(300);
        return picker;
    }

    static void swatch(Activity picker, int index) {
        ((ViewGroup) picker.findViewById(R.id.bg_swatches)).getChildAt(index).performClick();
    }

    static void addText(EditingActivity editor, String text) {
        tool(editor, 0);
        // The text tool opens a dialog, and the latest dialog shown is that one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.auto_fit_edit_text)).setText(text);
        dialog.findViewById(R.id.btnAddTextSDialog).performClick();
        settle(300);
    }

    static String icon(EditingActivity editor, int id) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, and its entry
        // name is what the icon checks compare.
        int res = shadowOf(((ImageView) editor.findViewById(id)).getDrawable()).getCreatedFromResId();
        return editor.getResources().getResourceEntryName(res);
    }

    @Test
    public void pickedColourBecomesTheBackgroundAndCancelKeepsIt() {
        EditingActivity editor = Jobs.blankEditor();
        View poster = editor.findViewById(R.id.mainLayoutContainer);
        assertEquals(Color.WHITE, centre(poster));
        Activity picker = background(editor, p -> swatch(p, 3));
        // Swatch 3 returns red as the "hex" extra, and the poster's centre turns red.
        assertEquals("#FF0000", shadowOf(picker).getResultIntent().getStringExtra("hex"));
        assertEquals(Color.RED, centre(poster));
        // Backing out returns RESULT_CANCELED, and the earlier colour stays.
        picker = background(editor, Activity::onBackPressed);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertEquals(Color.RED, centre(poster));
    }

    @Test
    public void pickedImageBecomesTheBackgroundOverAnEarlierColour() throws Exception {
        EditingActivity editor = Jobs.blankEditor();
        View poster = editor.findViewById(R.id.mainLayoutContainer);
        File file = new File(editor.getCacheDir(), "picked.png");
        // A 1x1 blue image; scaled over the poster, it makes the centre blue.
        Bitmap blue = Bitmap.createBitmap(new int[] {Color.BLUE}, 1, 1, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Sets a colour first, so the test shows that a picked image replaces it.
        background(editor, p -> swatch(p, 3));
        Activity picker = background(editor, p -> {
            p.findViewById(R.id.bg_pick_image).performClick();
            Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
            // Plays the gallery returning the file's URI to the picker.
            shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        });
        assertEquals(Uri.fromFile(file), shadowOf(picker).getResultIntent().getData());
        ImageView image = editor.findViewById(R.id.backgroundImage);
        // The image loads asynchronously; this waits up to 99 × 100 ms for a drawable.
        for (int i = 0; i < 99 && image.getDrawable() == null; i++) settle(100);
        assertEquals(Color.BLUE, centre(poster));
    }

    @Test
    public void arrowsMoveTheBackgroundOrTheSelectedText() {
        EditingActivity editor = Jobs.blankEditor();
        View background = editor.findViewById(R.id.backgroundImage);
        // Each row holds a button id and the expected change in x and y; every tap moves 2 px.
        int[][] arrows = {{R.id.btn_left, -2, 0}, {R.id.btn_right, 2, 0}, {R.id.btn_up, 0, -2}, {R.id.btn_down, 0, 2}};
        for (int[] arrow : arrows) {
            float x = background.getTranslationX(), y = background.getTranslationY();
            // Down, a move by 0 and up within 40 ms make one short tap on the arrow.
            touch(editor.findViewById(arrow[0]), 0, 0, 0);
            assertEquals(x + arrow[1], background.getTranslationX(), 0.01f);
            assertEquals(y + arrow[2], background.getTranslationY(), 0.01f);
        }
        addText(editor, "Hello");
        StickerView canvas = editor.findViewById(R.id.mainStickerView);
        float x = ((TextSticker) canvas.getCurrentSticker()).getTextInfo().getPosX();
        touch(editor.findViewById(R.id.btn_right), 0, 0, 0);
        // With a text selected, the arrow moves the text by 2 px and leaves the background at 0.
        assertEquals(x + 2, ((TextSticker) canvas.getCurrentSticker()).getTextInfo().getPosX(), 0.01f);
        assertEquals(0f, background.getTranslationX(), 0.01f);
    }

    @Test
    public void effectPanelDrawsTheOverlayWithItsAlphaUntilReset() {
        EditingActivity editor = Jobs.blankEditor();
        StickerView canvas = editor.findViewById(R.id.mainStickerView);
        tool(editor, 3);
        settle(300);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.effectContainer).getVisibility());
        // The effect tool puts a LayerPanel into the frame_toolss container.
        assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.frame_toolss) instanceof LayerPanel);
        int plain = centre(canvas);
        ((ViewGroup) editor.findViewById(R.id.effectList)).getChildAt(1).performClick();
        int half = distance(plain, centre(canvas));
        assertTrue(half > 0);
        ((SeekBar) editor.findViewById(R.id.effectAlphaSeekBar)).setProgress(255);
        assertTrue(distance(plain, centre(canvas)) > half);
        editor.findViewById(R.id.btnEffectNone).performClick();
        // "None" brings back the exact pixel drawn before any effect.
        assertEquals(plain, centre(canvas));
        editor.findViewById(R.id.btnEffectDone).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.effectContainer).getVisibility());
    }

    @Test
    public void layersButtonSlidesTheListOfStickersInAndOut() {
        EditingActivity editor = Jobs.blankEditor();
        addText(editor, "Hello");
        addText(editor, "World");
        View list = editor.findViewById(R.id.layerListView);
        editor.findViewById(R.id.img_layers).performClick();
        settle(400);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(0f, list.getTranslationX(), 0f);
        ViewGroup rows = editor.findViewById(R.id.layerRows);
        // Rows list the newest sticker first: "World" was added after "Hello".
        assertEquals("World", ((TextView) rows.getChildAt(0)).getText());
        assertEquals("Hello", ((TextView) rows.getChildAt(1)).getText());
        editor.findViewById(R.id.img_layers).performClick();
        settle(400);
        assertEquals(View.GONE, list.getVisibility());
        // When hidden, the list sits left of the screen, shifted by its own right edge.
        assertEquals(-list.getRight(), list.getTranslationX(), 0f);
    }

    @Test
    public void gridAndLockToggleTheCanvasAndTheirIcons() {
        EditingActivity editor = Jobs.blankEditor();
        StickerView canvas = editor.findViewById(R.id.mainStickerView);
        // A point a third of the way across and a sixth of the way down, where drawing the grid
        // changes the pixel.
        int x = Math.round(canvas.getWidth() / 3f), y = canvas.getHeight() / 6;
        int plain = pixel(canvas, x, y);
        editor.findViewById(R.id.img_grid).performClick();
        assertEquals("ic_baseline_grid_on_24", icon(editor, R.id.img_grid));
        assertNotEquals(plain, pixel(canvas, x, y));
        editor.findViewById(R.id.img_grid).performClick();
        assertEquals("ic_baseline_grid_off_24", icon(editor, R.id.img_grid));
        assertEquals(plain, pixel(canvas, x, y));

        addText(editor, "Hello");
        TextSticker text = (TextSticker) canvas.getStickers().get(0);
        editor.findViewById(R.id.img_lock).performClick();
        assertEquals("ic_baseline_lock_24", icon(editor, R.id.img_lock));
        float left = text.getTextInfo().getPosX();
        // A drag of 40 px while locked must leave the text where it is.
        drag(canvas, text);
        assertEquals(left, text.getTextInfo().getPosX(), 0f);
        editor.findViewById(R.id.img_lock).performClick();
        assertEquals("ic_baseline_lock_open_24", icon(editor, R.id.img_lock));
        drag(canvas, text);
        // Once unlocked, the same drag moves the text about 40 px to the right.
        assertEquals(left + 40, text.getTextInfo().getPosX(), 0.5f);
    }

    static void drag(StickerView canvas, TextSticker text) {
        TextInfo info = text.getTextInfo();
        // Starts at the sticker's centre so the down event hits it, then moves 40 px to the right.
        touch(canvas, info.getPosX() + info.getWidth() / 2, info.getPosY() + info.getHeight() / 2, 40);
    }

    static void touch(View view, float x, float y, float dx) {
        long now = SystemClock.uptimeMillis();
        // Events are sent straight to the view with meta state 0, the move and up 20 and 40 ms
        // after the down.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    @Test
    public void undoBringsBackThePreviousCanvasAndRedoReappliesIt() {
        EditingActivity editor = Jobs.blankEditor();
        addText(editor, "Hello");
        addText(editor, "World");
        assertEquals("ic_baseline_undo_visible_24", icon(editor, R.id.img_action_undo));
        // After undo only "Hello" is left, and only redo is on; redo brings "World" back and turns
        // undo on again.
        tap(editor, R.id.img_action_undo, "Hello;", false, true);
        tap(editor, R.id.img_action_redo, "Hello;World;", true, false);
    }

    @Test
    public void undoAndRedoWithoutHistoryChangeNothing() {
        EditingActivity editor = Jobs.blankEditor();
        // With no history, both buttons stay off and tapping them changes nothing.
        tap(editor, R.id.img_action_undo, "", false, false);
        tap(editor, R.id.img_action_redo, "", false, false);
        addText(editor, "Hello");
        // After one added text, undo is still off and tapping it leaves the text in place.
        tap(editor, R.id.img_action_undo, "Hello;", false, false);
        tap(editor, R.id.img_action_redo, "Hello;", false, false);
    }

    /** Taps the button; checks the canvas's texts and whether undo and redo are on (clickable, icon). */
    static void tap(EditingActivity editor, int button, String texts, boolean undo, boolean redo) {
        editor.findViewById(button).performClick();
        settle(300);
        StringBuilder shown = new StringBuilder();
        for (Object text : ((StickerView) editor.findViewById(R.id.mainStickerView)).getStickers()) {
            // Every sticker is cast to TextSticker; only texts are added in these tests, and any
            // other type would throw ClassCastException.
            shown.append(((TextSticker) text).getText()).append(';');
        }
        assertEquals(texts, shown.toString());
        assertEquals(undo, editor.findViewById(R.id.img_action_undo).isClickable());
        assertEquals(redo, editor.findViewById(R.id.img_action_redo).isClickable());
        assertEquals(undo ? "ic_baseline_undo_visible_24" : "ic_baseline_undo_24", icon(editor, R.id.img_action_undo));
        assertEquals(redo ? "ic_baseline_redo_visible_24" : "ic_baseline_redo_24", icon(editor, R.id.img_action_redo));
    }
}
