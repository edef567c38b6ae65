/*
 * Drives the editor's text features under Robolectric at xxxhdpi. It clicks views, sends raw touch
 * events and then reads back the TextSticker's TextInfo, the seek bars and the toggle icons. Most
 * tests start with blankEditorWith, which stores the activity and its sticker canvas in the two
 * fields that every helper reads, so it must run before any other helper. Helpers that act through
 * the UI call Jobs.settle afterwards, so posted work lands before the next assertion. The last
 * test instead serves an edited template from a temporary PosterServer and sets the fields itself.
 */
package com.dalvizo.banner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.*;
import android.view.*;
import android.widget.*;

import com.dalvizo.banner.activity.editingactivity.EditingActivity;
import com.dalvizo.banner.activity.homeactivity.DownloadActivity;
import com.dalvizo.banner.view.*;
import com.xiaopo.flying.sticker.*;

import java.nio.file.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import posterserver.PosterServer;

/** Job 7: the add-text dialog and the text tools (xxxhdpi: sp and px differ). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxxhdpi")
public class EditorTextJobTest {
    private static final int DOWN = MotionEvent.ACTION_DOWN, MOVE = MotionEvent.ACTION_MOVE, UP = MotionEvent.ACTION_UP;
    /**
     * Set by blankEditorWith or by the template test; every view lookup and id resolution goes
     * through this activity.
     */
    private EditingActivity editor;
    /**
     * The editor's mainStickerView: stickers are read from it, touches on it select or move them,
     * and drawing() renders it.
     */
    private StickerView canvas;

    /**
     * Generic return lets call sites assign straight to SeekBar, EditText and other types without
     * a cast; a wrong target type fails with ClassCastException at that assignment.
     */
    private <T extends View> T view(int id) {
        return editor.findViewById(id);
    }

    /**
     * Clicks the ids in the given order and then settles once, so a run such as bold, italic,
     * underline is fully applied before anything is checked.
     */
    private void click(int... ids) {
        for (int id : ids) view(id).performClick();
        Jobs.settle(100);
    }

    /**
     * Every event of the run is sent at the same point with down time and event time zero, so
     * repeated DOWN and UP pairs arrive with no time between them.
     */
    private static void touch(View v, float x, float y, int... actions) {
        for (int action : actions) v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Finger down at the first value, through the rest, up at the last. */
    private void drag(int bar, int... values) {
        SeekBar b = view(bar);
        // Track width between the paddings; a touch at paddingLeft + k maps to progress k / w *
        // max.
        int w = b.getWidth() - b.getPaddingLeft() - b.getPaddingRight();
        // Makes one pass more than there are values: the extra pass repeats the last value and
        // sends UP. So (5, 10) gives DOWN at 5, MOVE at 10 and UP at 10. k restarts at zero on
        // every pass.
        for (int i = 0, k = 0; i <= values.length; i++, k = 0) {
            while (Math.round(k / (float) w * b.getMax()) < values[Math.min(i, values.length - 1)]) k++;
            // Every touch uses y = 5, so only x moves the thumb.
            touch(b, b.getPaddingLeft() + k, 5, i == 0 ? DOWN : i < values.length ? MOVE : UP);
        }
        Jobs.settle(100);
    }

    private int bar(int id) {
        return ((SeekBar) view(id)).getProgress();
    }

    /** Bars: shadow, opacity, letter/line spacing, rotation; lit: left, centre, right, B, I, U, S. */
    private String shown() {
        // Five progress values, each followed by a space, then seven 0/1 digits; a fresh text
        // reads "0 255 0 1 0 0100000", with only the centre alignment lit.
        String s = "";
        for (String n : "shadowSeekBar opacitySeekBar letterSpacingSeekBar lineSpacingSeekBar rotationSeekBar".split(" ")) s += bar(id(n)) + " ";
        for (String n : "img_left_alignment img_center_alignment img_right_alignment btnBoldFont btnItalicFont btnUnderlineFont btnStrickFont".split(" ")) {
            s += ((IconToggleView) view(id(n))).isIconEnabled() ? 1 : 0;
        }
        return s;
    }

    private EditText field() {
        // Reads the field of the most recent dialog, so it is only meaningful while the add or
        // edit text dialog is the latest one shown.
        return ShadowDialog.getLatestDialog().findViewById(R.id.auto_fit_edit_text);
    }

    private void type(String text, int button) {
        field().setText(text);
        // The button is looked up from the field's root view, so it is found inside the dialog
        // rather than in the activity.
        field().getRootView().findViewById(button).performClick();
        Jobs.settle(200);
    }

    private TextSticker addText(String text, int button) {
        ((ViewGroup) view(R.id.designToolView)).getChildAt(0).performClick();
        type(text, button);
        // Returns whatever sticker the canvas holds as current once the dialog closes; the cancel
        // case in the first test discards this result.
        return (TextSticker) canvas.getCurrentSticker();
    }

    private TextSticker blankEditorWith(String text) {
        canvas = (editor = Jobs.blankEditor()).findViewById(R.id.mainStickerView);
        // With null, no text is added and null is returned, leaving an empty canvas.
        return text == null ? null : addText(text, R.id.btnAddTextSDialog);
    }

    /**
     * Clicks a swatch by its position in the picker's first child: 26 on the text picker is the
     * one asserted as 0xFFFF3333, and 7 on the shadow picker is the one asserted as 0xFFFFD700.
     */
    private void swatch(int picker, int index) {
        ((ViewGroup) ((ViewGroup) view(picker)).getChildAt(0)).getChildAt(index).performClick();
    }

    private Bitmap drawing() {
        // Sized to the canvas view, so two snapshots can be compared pixel for pixel with sameAs.
        Bitmap b = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(b));
        return b;
    }

    private static String style(TextSticker text) {
        TextInfo i = text.getTextInfo();
        // Alignment, a space, then bold, italic, underline and strike side by side; for example "2
        // 0110" is centred, italic and underlined.
        return i.getAlignment() + " " + i.getBold() + i.getItalic() + i.getUnderline() + i.getStrike();
    }

    /** Taps a tool panel button: only its panel shows, only its label and icon are lit. */
    private void panel(String button) {
        click(id("lay_" + button));
        int accent = editor.getColor(R.color.colorAccent);
        // The filter a lit icon must carry; it is compared with equals against each icon's current
        // filter.
        ColorFilter lit = new PorterDuffColorFilter(accent, PorterDuff.Mode.SRC_ATOP);
        for (String row : new String[] {"controls_control editLayout", "colors_control colorLayout", "fonts_control fontsRecyclerLayout",
                "fonts_alginment alignmentLayout", "fonts_Spacing letterSpacingLayout", "fonts_opacity opacityLayout",
                "shadow_control shadowRadiusLayout", "zoom_control zoomLayout", "rotation rotationConstraintLayout", "fonts_curve_control curveLayout"}) {
            // Each row holds the button and layout names, followed by their lowercase forms with
            // alginment replaced by alignment. For example, "fonts_alginment alignmentLayout"
            // gives the label and icon suffix fonts_alignment.
            String[] n = (row + " " + row.toLowerCase().replace("alginment", "alignment")).split(" ");
            // Only the tapped button's row must be shown and lit; the nine others must be hidden
            // and unlit.
            boolean on = n[0].equals(button);
            assertEquals(on, view(id(n[1])).isShown());
            assertEquals(on, ((TextView) view(id("txt_" + n[2]))).getCurrentTextColor() == accent);
            assertEquals(on, lit.equals(((ImageView) view(id("img_" + n[2]))).getColorFilter()));
        }
    }

    private int id(String name) {
        // Resolves the id by name at run time; an unknown name yields 0.
        return editor.getResources().getIdentifier(name, "id", editor.getPackageName());
    }

    @Test
    public void addTextAndEditItByButtonAndDoubleTap() {
        blankEditorWith(null);
        // Cancelling the dialog must add no sticker.
        addText("Ignored", R.id.btnCancelDialog);
        assertTrue(canvas.getStickers().isEmpty());

        // Snapshot with no stickers, used to prove the new text is actually drawn.
        Bitmap blank = drawing();
        TextSticker text = addText("Hello", R.id.btnAddTextSDialog);
        assertEquals("Hello", text.getText());
        assertTrue(view(R.id.hsvText).isShown() && view(R.id.textEditingLayout).isShown());
        assertFalse(blank.sameAs(drawing()));

        // The edit dialog opens prefilled with the current text.
        click(R.id.btn_edit);
        assertEquals("Hello", field().getText().toString());
        type("Changed", R.id.btnAddTextSDialog);
        click(R.id.btn_edit);
        // A text of spaces only is not applied, so the sticker keeps "Changed".
        type("  ", R.id.btnAddTextSDialog);
        assertEquals("Changed", text.getText());
        // A double tap on the centred sticker reopens the edit dialog without the edit button.
        touch(canvas, canvas.getWidth() / 2f, canvas.getHeight() / 2f, DOWN, UP, DOWN, UP);
        type("Again", R.id.btnAddTextSDialog);
        assertEquals("Again", text.getText());
        // Edits replace the text in place: the canvas still holds a single sticker.
        assertEquals(1, canvas.getStickers().size());
    }

    @Test
    public void fontColourAlignmentAndStyleTools() {
        TextSticker text = blankEditorWith("Hello");
        // Size before any change; it is compared again after the undo.
        float size = text.getTextInfo().getTextSize();
        panel("fonts_control");
        ((ViewGroup) view(R.id.fontRecycler)).getChildAt(1).performClick();
        panel("colors_control");
        Bitmap black = drawing();
        swatch(R.id.textColorPicker, 26);
        assertEquals("DejaVuSerif.ttf", text.getTextInfo().getFontName());
        assertEquals(0xFFFF3333, text.getTextInfo().getTextColor());
        assertFalse(black.sameAs(drawing()));

        click(R.id.img_add_color);
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        View square = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        touch(square, square.getWidth() - 1, 1, DOWN); // hue 0, full saturation and value
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Jobs.settle(100);
        assertEquals(Color.RED, text.getTextInfo().getTextColor());

        click(R.id.img_action_undo); // lays the text out again, its size through pxToDp
        Jobs.settle(500);
        // The sticker is read again from the canvas rather than through the old reference. Undo
        // drops only the custom red, so the swatch colour returns and the size must survive the
        // relayout within 0.01.
        text = (TextSticker) canvas.getStickers().get(0);
        assertEquals(0xFFFF3333, text.getTextInfo().getTextColor());
        assertEquals(size, text.getTextInfo().getTextSize(), 0.01f);

        // Taps the centre to select the text again before the alignment and style tools are used.
        touch(canvas, canvas.getWidth() / 2f, canvas.getHeight() / 2f, DOWN, UP);
        panel("fonts_alginment");
        click(R.id.img_right_alignment);
        // Right alignment is stored as 3; centre, set next, shows as 2 in the style strings.
        assertEquals(3, text.getTextInfo().getAlignment());
        click(R.id.img_center_alignment);
        panel("controls_control");
        click(R.id.btnBoldFont, R.id.btnItalicFont, R.id.btnUnderlineFont, R.id.btnStrickFont);
        assertEquals("2 1111", style(text));
        // Tapping bold and strike a second time clears them, so each button toggles.
        click(R.id.btnBoldFont, R.id.btnStrickFont);
        assertEquals("2 0110", style(text));
    }

    @Test
    public void shadowOpacitySpacingRotationCurveAndZoomToolsAndReselection() {
        TextSticker text = blankEditorWith("Hello");
        panel("shadow_control");
        drag(R.id.shadowSeekBar, 5, 10);
        // The drag leaves the radius at 10; plus, plus, minus gives 11.
        click(R.id.btn_plus, R.id.btn_plus, R.id.btn_minus);
        // Arrow taps: right, right, left nets dx 1.0, and down, down, up nets dy 1.0.
        for (String arrow : "right right left down down up".split(" ")) touch(view(id("btn_" + arrow + "_shadow")), 1, 1, DOWN, UP);
        click(R.id.img_shadow_controller_collaps);
        swatch(R.id.shadowColorPicker, 7);
        panel("fonts_opacity");
        drag(R.id.opacitySeekBar, 200, 100);
        // The drag ends at 100; plus, minus, minus gives 99.
        click(R.id.btn_plus_opacity, R.id.btn_minus_opacity, R.id.btn_minus_opacity);
        panel("fonts_Spacing");
        drag(R.id.letterSpacingSeekBar, 10, 20);
        drag(R.id.lineSpacingSeekBar, 30, 40);
        panel("rotation");
        drag(R.id.rotationSeekBar, 300, 360);
        // The drag ends at 360, and a clockwise step wraps it to 0.
        click(R.id.btn_rotation_clock);
        assertEquals(0, bar(R.id.rotationSeekBar));
        drag(R.id.rotationSeekBar, 100, 1);
        // From progress 1, one anticlockwise step reads 360; the further step at 216 gives 359.
        click(R.id.btn_rotation_anticlock);
        assertEquals(360, bar(R.id.rotationSeekBar));
        // Left alignment and bold are set on the first text so its icons differ from a fresh
        // text's when it is selected again.
        click(R.id.btn_rotation_anticlock, R.id.lay_fonts_alginment, R.id.img_left_alignment, R.id.lay_controls_control, R.id.btnBoldFont);
        TextInfo info = text.getTextInfo();
        assertEquals(0xFFFFD700, info.getShadowColor());
        assertEquals("11 1.0 1.0 99 20.0 40.0 359.0", info.getShadowRadius() + " " + info.getShadowDx() + " "
                + info.getShadowDy() + " " + info.getOpacity() + " " + info.getLetterSpacing() + " " + info.getLineSpacing()
                + " " + info.getRotation());
        panel("fonts_curve_control");
        // The curve is progress minus 360, except that 351 through 369 snap to 0: 500 gives 140,
        // 350 gives -10 and 370 gives 10.
        for (int[] c : new int[][] {{500, 140}, {350, -10}, {351, 0}, {369, 0}, {370, 10}}) {
            drag(R.id.curveSeekBar, 100, c[0]);
            assertEquals(c[1], text.getTextInfo().getCurve(), 0f);
        }
        panel("zoom_control");
        // A net single step up, which multiplies the size held in info by 1.05.
        click(R.id.btn_plus_zoom, R.id.btn_plus_zoom, R.id.btn_minus_zoom);
        assertEquals(info.getTextSize() * 1.05f, text.getTextInfo().getTextSize(), 0.01f);

        addText("Second", R.id.btnAddTextSDialog);
        // The new text shows default bars and only the centre alignment lit.
        assertEquals("0 255 0 1 0 0100000", shown());
        float x = canvas.getWidth() / 2f, y = canvas.getHeight() / 2f;
        touch(canvas, x, y, DOWN);
        // Dragging from the centre down to 1.6 times its y moves the sticker under the centre
        // away, so the following centre tap reaches the first text.
        touch(canvas, x, y * 1.6f, MOVE, UP);
        touch(canvas, x, y, DOWN, UP);
        // Selecting the first text restores its values in the bars and its lit icons.
        assertEquals("11 99 20 40 359 1001000", shown());
    }

    /** fitTextSize: the longest line (normalizeLines) spans the box at any density. */
    @Test
    public void aTemplateTextIsFittedToItsBoxByItsLongestLine() throws Exception {
        // Copy of the served data with one template altered; the upload folder is linked rather
        // than copied.
        var data = Files.createTempDirectory("posters");
        var served = Paths.get(System.getProperty("poster.data"));
        Files.createDirectories(data.resolve("categories/1"));
        Files.createSymbolicLink(data.resolve("upload"), served.resolve("upload"));
        // The escaped \n makes a short first line and a longer second one in the template text,
        // and the height value rises from 10 to 30.
        Files.write(data.resolve("categories/1/101.json"), new String(Files.readAllBytes(served.resolve("categories/1/101.json")))
                .replace("Happy Birthday", "Hi\\nA much longer line").replace("height\": \"10\"", "height\": \"30\"").getBytes());
        // Port 0 picks a free port, which is read back to build the server URL.
        var server = PosterServer.start(0, data.toFile());
        PosterApplication.Companion.getInstance().setServerUrl("http://localhost:" + server.getAddress().getPort());
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DownloadActivity.class).putExtra("cat_id", 1).putExtra("post_id", 101)).setup().get();
        Intent next = null;
        // Polls up to 100 times, settling 50 ms after each miss, for the editor intent that
        // DownloadActivity starts.
        for (int i = 0; i < 100 && next == null; i++, Jobs.settle(50)) next = shadowOf(download).getNextStartedActivity();
        canvas = (editor = Robolectric.buildActivity(EditingActivity.class, next).setup().get()).findViewById(R.id.mainStickerView);
        // Waits up to ten seconds of settling for three stickers to be placed.
        for (int i = 0; i < 20 && canvas.getStickers().size() < 3; i++) Jobs.settle(500);
        server.stop(0);

        Paint paint = new Paint();
        // Measures with the same font asset, at the size given to the text that starts with "Hi".
        paint.setTypeface(Typeface.createFromAsset(editor.getAssets(), "font/Poppins-Regular.ttf"));
        for (Sticker s : canvas.getStickers()) if (s instanceof TextSticker && ((TextSticker) s).getText().startsWith("Hi"))
            paint.setTextSize(((TextSticker) s).getTextInfo().getTextSize());
        // The longer line alone must span 80% of the canvas width, within 3% of that width.
        assertEquals(canvas.getWidth() * 0.8f, paint.measureText("A much longer line"), canvas.getWidth() * 0.03f);
    }
}
