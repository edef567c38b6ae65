/*
 * Robolectric tests, with native graphics, of saving from the editor, leaving the editor, and the
 * share screen. design() builds a canvas by tapping editor tools by index and answering the
 * sticker picker. save() opens the save dialog, taps options and submits. The results are checked
 * in three places: the MediaStore rows and files served by FakeMediaStore, the decoded pixels
 * compared with designBox, and the rows read back from TemplateDatabase. tool, picture, design and
 * save are static so SavedTabsJobTest can reuse them.
 */
package com.dalvizo.banner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvizo.banner.activity.editingactivity.EditingActivity;
import com.dalvizo.banner.activity.shareactivity.ShareImageActivity;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextInfo;
import com.xiaopo.flying.sticker.TextSticker;

import database.SavedTemplate;
import database.TemplateDatabase;
import element.ElementInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 12, 13 and 16: the editor's save dialog, leaving the editor, and the share screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveJobTest {
    /**
     * Kept to map the content URIs in share intents to the files behind them.
     */
    private FakeMediaStore media;

    @Before
    public void setUp() {
        // Installed before each test, so the image queries and saves in that test go through the
        // fake store.
        media = FakeMediaStore.install();
    }

    /**
     * Taps the design toolbar's child at the given index. Indexes used across the tests: 0 add
     * text, 1 sticker picker, 2 background picker, 3 effects panel, 4 save dialog.
     */
    static void tool(EditingActivity editor, int index) {
        ((ViewGroup) editor.findViewById(R.id.designToolView)).getChildAt(index).performClick();
    }

    /**
     * Writes a solid 40×40 PNG into the cache folder, replacing any file of the same name. PNG is
     * lossless, so the quality value of 100 has no effect.
     */
    static File picture(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A blank canvas with the text "Big Sale" (add-text dialog) and a red image sticker (sticker tool). */
    static EditingActivity design() throws Exception {
        EditingActivity editor = Jobs.blankEditor();
        tool(editor, 0);
        // The dialog that tool 0 just opened is the add-text dialog.
        Dialog text = ShadowDialog.getLatestDialog();
        ((EditText) text.findViewById(R.id.auto_fit_edit_text)).setText("Big Sale");
        text.findViewById(R.id.btnAddTextSDialog).performClick();
        tool(editor, 1);
        Intent picker = shadowOf(editor).getNextStartedActivity();
        // The picker result carries the file path in a "sticker" extra rather than as intent data.
        Intent picked = new Intent().putExtra("sticker", picture("sticker.png", Color.RED).getPath());
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, picked);
        // Lets the sticker load onto the canvas before callers read its stickers.
        Jobs.settle(300);
        return editor;
    }

    /** Opens the save dialog, taps the given options and Save, and waits for the save. */
    static Dialog save(EditingActivity editor, int... options) {
        // Options are tapped in the given order before Save. For example, (R.id.txt_pdf,
        // R.id.txt_hd) taps pdf, then hd, then submit.
        tool(editor, 4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int option : options) {
            dialog.findViewById(option).performClick();
        }
        dialog.findViewById(R.id.btn_submit).performClick();
        // The dialog is returned so callers can check its state and label colours after the save.
        Jobs.settle(2000);
        return dialog;
    }

    private Cursor images() {
        // Passing null for every argument returns all columns of all image rows, in the store's
        // order.
        return RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
    }

    /** The bounds of the picture's non-white pixels (the text and the sticker) as fractions of its size. */
    private static float[] designBox(Bitmap picture) {
        // Stored as {minX, minY, maxX, maxY}, starting inverted so that the first qualifying pixel
        // sets all four values. A picture with no qualifying pixel returns the box unchanged.
        float[] box = {1, 1, 0, 0};
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                int pixel = picture.getPixel(x, y);
                // A pixel counts when its darkest channel is below 160. White (255,255,255) never
                // counts. Pure red (255,0,0) counts because green is 0.
                if (Math.min(Color.red(pixel), Math.min(Color.green(pixel), Color.blue(pixel))) < 160) {
                    // Fractions make boxes comparable between pictures of different pixel sizes.
                    float fx = (float) x / picture.getWidth();
                    float fy = (float) y / picture.getHeight();
                    box[0] = Math.min(box[0], fx);
                    box[1] = Math.min(box[1], fy);
                    box[2] = Math.max(box[2], fx);
                    box[3] = Math.max(box[3], fy);
                }
            }
        }
        return box;
    }

    @Test
    public void saveAsHdJpgWritesImageAndTemplateThenOpensShare() throws Exception {
        EditingActivity editor = design();
        // Stickers index 0 is the text sticker, because design() adds the text first.
        TextInfo designed = ((TextSticker) ((StickerView) editor.findViewById(R.id.mainStickerView)).getStickers().get(0)).getTextInfo();
        save(editor);
        // The first save, with default options, gives the reference image. Its URI comes from the
        // share intent that save started.
        Bitmap original = BitmapFactory.decodeFile(media.file(shadowOf(editor).getNextStartedActivity().getData()).getPath());
        Dialog dialog = save(editor, R.id.txt_pdf, R.id.txt_hd);

        // After saving, pdf and hd, the two tapped labels, read white, and the untapped jpg and
        // original read black.
        assertFalse(dialog.isShowing());
        assertEquals(Color.WHITE, ((TextView) dialog.findViewById(R.id.txt_pdf)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) dialog.findViewById(R.id.txt_jpg)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) dialog.findViewById(R.id.txt_hd)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) dialog.findViewById(R.id.txt_original)).getCurrentTextColor());
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("Poster", share.getStringExtra("way"));
        try (Cursor row = images()) {
            // Position 1 is the second save. Position 0 is the reference save made just before.
            assertTrue(row.moveToPosition(1));
            assertEquals("image/jpeg", row.getString(row.getColumnIndexOrThrow("mime_type")));
            assertEquals("DCIM/Poster Design", row.getString(row.getColumnIndexOrThrow("relative_path")));
            // The share intent points at the same row: its last URI segment is the row's _id.
            assertEquals(share.getData().getLastPathSegment(), row.getString(row.getColumnIndexOrThrow("_id")));
        }
        BitmapFactory.Options image = new BitmapFactory.Options();
        // Decodes only the size and MIME type, without allocating pixels.
        image.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(media.file(share.getData()).getPath(), image);
        assertEquals("image/jpeg", image.outMimeType);
        // The saved size matches the "saveSize" extra in "W:H" form, such as "1080:1080".
        assertEquals(editor.getIntent().getStringExtra("saveSize"), image.outWidth + ":" + image.outHeight);
        float[] expected = designBox(original);
        // The design occupies the same fractional box, within 0.02 of the picture's width and
        // height, as in the reference image.
        assertArrayEquals(expected, designBox(BitmapFactory.decodeFile(media.file(share.getData()).getPath())), 0.02f);

        TemplateDatabase db = TemplateDatabase.getInstance(editor);
        // The first entry of the "USER" list is the template that this test's saves wrote.
        SavedTemplate template = db.getTemplateListDes("USER").get(0);
        assertTrue(new File(template.getImagePath()).length() > 0);
        assertEquals(editor.getIntent().getStringExtra("ratio"), template.getRatio());
        assertArrayEquals(expected, designBox(BitmapFactory.decodeFile(template.getImagePath())), 0.02f);
        TextInfo stored = db.getTextInfoLists(template.getTemplateId()).get(0);
        // The stored text keeps the text and position that the sticker had when designed.
        assertEquals("Big Sale@" + designed.getPosX() + "," + designed.getPosY(),
                stored.getText() + "@" + stored.getPosX() + "," + stored.getPosY());
        assertTrue(db.getComponentInfoLists(template.getTemplateId(), "STICKER").get(0).getPath().endsWith("sticker.png"));
    }

    @Test
    public void backClosesToolThenAsksToLeave() {
        EditingActivity editor = Jobs.blankEditor();
        // Tool 3 opens the effects panel.
        tool(editor, 3);
        // The first back press only closes the open panel and shows no dialog.
        editor.onBackPressed();
        assertEquals(View.GONE, editor.findViewById(R.id.effectContainer).getVisibility());
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        editor.onBackPressed();
        Dialog leave = ShadowDialog.getLatestDialog();
        // "No" dismisses the leave dialog and keeps the editor open.
        leave.findViewById(R.id.btn_no).performClick();
        assertFalse(leave.isShowing());
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        // A fresh back press reopens the dialog, and "Yes" finishes the editor.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void shareScreenShowsAndSendsItsImage() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Poster Design");
        // Inserting into the poster folder gives a URI. Its bytes are written next through the
        // resolver.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Bitmap blue = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareImageActivity.class).setData(uri);
        ShareImageActivity share = Robolectric.buildActivity(ShareImageActivity.class, intent).setup().get();
        Jobs.settle(2000);

        Bitmap shown = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.share_image)).getDrawable()).getBitmap();
        // A blue centre pixel shows that the screen decoded the image behind the URI it was given.
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        share.findViewById(R.id.share_button).performClick();
        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The send intent shares the same URI it displays, with an image MIME type.
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getType().startsWith("image/"));
    }

    @Test
    public void storedTemplateReadsBackAsWritten() {
        TemplateDatabase db = TemplateDatabase.getInstance(RuntimeEnvironment.getApplication());
        SavedTemplate saved = new SavedTemplate();
        saved.setImagePath("/p.png");
        saved.setAspectRatio("4:5");
        saved.setSeekProgress("90");
        saved.setCategory("USER");
        saved.setFontPath("/bg.png");
        saved.setBgColor("#123456");
        saved.setExtra("effect_cool");
        saved.setAlphaValue(99);
        // The returned row id is the key that the text and element rows below attach to.
        int id = (int) db.insertTemplate(saved);
        // The assertions below read these positional arguments back in order: order, text, size,
        // style, bold, italic, strike, underline, lock, opacity, x, y, width, height, rotation,
        // font. Then come text colour, shadow colour, shadow radius, line spacing, letter spacing
        // and alignment.
        TextInfo text = new TextInfo(id, 2, "Hello", 40f, 1, 1, 0, 1, 0, 3, 200, 10f, 20f, 100f, 30f, 45f,
                "Poppins-Regular.ttf", Color.RED, Color.GREEN, 5, 1.5f, 0.2f, 2);
        text.setScale(1.5f);
        text.setCurve(30f);
        text.setShadowOffset(4f, -3f);
        db.addTextInfo(text);
        // The first five values read back as x, y, width, height and rotation. "STICKER" is the
        // kind that getComponentInfoLists filters on below. Next come order 3, type 1, alpha 128,
        // colour blue, and the path.
        db.addElementInfo(new ElementInfo(id, 11f, 22f, 33, 44, 15f, 0f, "", "STICKER", 3, 1, 128, Color.BLUE,
                0, 0, 0, "/s.png", "", 0, 0, "", "", "", null, null, 0));

        SavedTemplate back = db.getTemplateListDes("USER").get(0);
        assertEquals(id, back.getTemplateId());
        // Values come back through differently named getters. setAspectRatio is read by getRatio,
        // setSeekProgress by getSeekValue, setCategory by getTemplateType, setFontPath by
        // getTEMP_PATH, setBgColor by getTEMPCOLOR, setExtra by getOVERLAY_NAME, and setAlphaValue
        // by getOverlayOpacity.
        assertEquals("/p.png 4:5 90 USER /bg.png #123456 effect_cool 99",
                String.join(" ", back.getImagePath(), back.getRatio(), back.getSeekValue(), back.getTemplateType(),
                        back.getTEMP_PATH(), back.getTEMPCOLOR(), back.getOVERLAY_NAME(), "" + back.getOverlayOpacity()));
        TextInfo t = db.getTextInfoLists(id).get(0);
        assertEquals("2 Hello 40.0 1 1 0 1 0 3 200 10.0 20.0 100.0 30.0 45.0 Poppins-Regular.ttf",
                t.getOrder() + " " + t.getText() + " " + t.getTextSize() + " " + t.getFontStyle() + " " + t.getBold() + " "
                        + t.getItalic() + " " + t.getStrike() + " " + t.getUnderline() + " " + t.getLockUnlock() + " "
                        + t.getOpacity() + " " + t.getPosX() + " " + t.getPosY() + " " + t.getWidth() + " " + t.getHeight()
                        + " " + t.getRotation() + " " + t.getFontName());
        // The shadow offset set above reads back as dx 4.0 and dy -3.0. The type reads back as
        // TEXT although it was never passed.
        assertEquals(Color.RED + " " + Color.GREEN + " 5 4.0 -3.0 1.5 0.2 2 TEXT 1.5 30.0",
                t.getTextColor() + " " + t.getShadowColor() + " " + t.getShadowRadius() + " " + t.getShadowDx() + " "
                        + t.getShadowDy() + " " + t.getLineSpacing() + " " + t.getLetterSpacing() + " " + t.getAlignment()
                        + " " + t.getType() + " " + t.getScale() + " " + t.getCurve());
        ElementInfo e = db.getComponentInfoLists(id, "STICKER").get(0);
        assertEquals("11.0 22.0 33 44 15.0 3 1 128 " + Color.BLUE + " /s.png",
                e.getPosX() + " " + e.getPosY() + " " + e.getWidth() + " " + e.getHeight() + " " + e.getRotation() + " "
                        + e.getOrder() + " " + e.getType() + " " + e.getAlpha() + " " + e.getColor() + " " + e.getPath());
    }

    @Test
    public void saveWithoutCanvasSizeWritesNothing() throws Exception {
        Intent blank = new Intent(RuntimeEnvironment.getApplication(), EditingActivity.class)
                .putExtra("ratio", "1:1").putExtra("saveSize", "1080:1080").putExtra("hex", "#FFFFFF")
                .putExtra("loadUserFrame", true);
        // Stopping after resume() skips visible(), which setup() would run. The canvas is never
        // laid out and has no size.
        EditingActivity editor = Robolectric.buildActivity(EditingActivity.class, blank).create().start().resume().get();
        Dialog dialog = save(editor);

        assertFalse(dialog.isShowing());
        // Every dialog shown during the attempt, the save dialog included, must be closed.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }
        assertNull(shadowOf(editor).getNextStartedActivity());
        try (Cursor rows = images()) {
            // The store gets no image row and the database no template.
            assertEquals(0, rows.getCount());
        }
        assertTrue(TemplateDatabase.getInstance(editor).getTemplateListDes("USER").isEmpty());
    }

    /** A full store: the image's row is made, but its bytes can't be written. */
    public static class FullMediaStore extends FakeMediaStore {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return super.openFile(uri, "r");
        }
    }

    @Test
    public void failedGalleryWriteClosesTheSavingDialog() {
        // Registered after setUp's install, so this test's save is meant to hit the full store.
        Robolectric.setupContentProvider(FullMediaStore.class, MediaStore.AUTHORITY);
        EditingActivity editor = Jobs.blankEditor();
        save(editor);

        // The failed write must close any saving dialog and must not open the share screen.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }
        assertNull(shadowOf(editor).getNextStartedActivity());
    }
}
