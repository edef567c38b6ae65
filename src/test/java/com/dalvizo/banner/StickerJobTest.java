/*
 * Robolectric tests for turning a picked image into a sticker: the blank editor's Sticker tool
 * starts the picker for a result, the picker asks the system for content and gets a 400x200 PNG,
 * and Done returns the cropped file's path in the "sticker" extra, which the editor adds as a
 * sticker. In each test, pickImage must run first, because it sets the three fields that
 * returnToEditor, frame and crop read; a second call replaces them. Results are handed back by
 * receiveResult, because Robolectric does not route them between activities.
 */
package com.dalvizo.banner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dalvizo.banner.activity.editingactivity.EditingActivity;
import com.dalvizo.banner.activity.stickeractivity.StickerImageActivity;
import com.dalvizo.banner.view.BottomToolView;
import com.isseiaoki.simplecropview.CropImageView;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.StickerView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StickerJobTest {
    /**
     * These fields hold the current test's editor, the editor's recorded request to the picker,
     * and the picker built from that request.
     */
    private EditingActivity editor;
    private ShadowActivity.IntentForResult stickerRequest;
    private StickerImageActivity picker;

    /** Blank editor, Sticker tool, then the picker is answered with a 400x200 PNG (or cancelled). */
    private void pickImage(boolean grant, boolean cancel) throws Exception {
        // Without the grant, reading stays denied and the picker is expected to ask for it, as the
        // last test checks.
        if (grant) {
            // What current Android grants: reading; the legacy write permission stays denied.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        editor = Jobs.blankEditor();
        ((ViewGroup) editor.findViewById(R.id.designToolView)).getChildAt(1).performClick();
        // The record keeps the request intent that returnToEditor needs to route the picker's
        // answer back to the editor.
        stickerRequest = shadowOf(editor).getNextStartedActivityForResult();
        picker = Robolectric.buildActivity(StickerImageActivity.class, stickerRequest.intent).setup().get();
        // Once set up, the picker at once asks the system for content; this is that recorded
        // request.
        Intent getContent = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        // The image size sets every expected frame below: 400 by 200, twice as wide as it is high.
        Bitmap image = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        File png = new File(editor.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A cancel answers with no data; otherwise the data is the PNG's file URI.
        shadowOf(picker).receiveResult(getContent, cancel ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                cancel ? null : new Intent().setData(Uri.fromFile(png)));
        Jobs.settle(500);
    }

    private StickerView returnToEditor() {
        // Hands the picker's result back to the editor as if the picker had finished, under the
        // editor's original request intent.
        shadowOf(editor).receiveResult(stickerRequest.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Jobs.settle(300);
        return editor.findViewById(R.id.mainStickerView);
    }

    private RectF frame() {
        // Gives the frame in the image's own pixels, so a full frame runs from 0,0 to 400,200; it
        // is null when no image was loaded.
        return ((CropImageView) picker.findViewById(R.id.cropImageView)).getActualCropRect();
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Some controls react to touch rather than clicks, so a tap sends a DOWN and, 50 ms later,
        // an UP at the same point.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Jobs.settle(100);
    }

    /** Taps the new sticker in the middle of the canvas, which selects it. */
    private DrawableSticker select(StickerView canvas) {
        // Relies on the new sticker lying over the canvas centre.
        tap(canvas, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
        return (DrawableSticker) canvas.getCurrentSticker();
    }

    /** The first job with the default frame. */
    private StickerView addSticker() throws Exception {
        pickImage(true, false);
        crop(R.id.buttonDone);
        Jobs.settle(1000);
        return returnToEditor();
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
    }

    private void crop(int id) {
        picker.findViewById(id).performClick();
    }

    @Test
    public void pickCropAndAddSticker() throws Exception {
        pickImage(true, false);
        // The starting frame is the largest centred square: 200 high, so left = (400 - 200) / 2 =
        // 100.
        assertEquals(new RectF(100, 0, 300, 200), frame());
        crop(R.id.button16_9);
        crop(R.id.buttonDone);
        Jobs.settle(1000);

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The extra is a plain file path, and the file lies in the picker's cache directory.
        File crop = new File(shadowOf(picker).getResultIntent().getStringExtra("sticker"));
        assertEquals(picker.getCacheDir(), crop.getParentFile());
        // A 16:9 frame at full height is 200 * 16 / 9 ≈ 355.6 wide, which is saved as 356 pixels.
        assertEquals(356, BitmapFactory.decodeFile(crop.getPath()).getWidth());

        StickerView canvas = returnToEditor();
        assertEquals(1, canvas.getStickers().size());
        DrawableSticker sticker = (DrawableSticker) canvas.getStickers().get(0);
        assertEquals(crop.getPath(), sticker.getElementInfo().getPath());

        assertSame(sticker, select(canvas));
        for (int id : new int[] {R.id.frameTools, R.id.hsvSticker, R.id.stickerEditingLayout}) {
            assertEquals(View.VISIBLE, editor.findViewById(id).getVisibility());
        }
        // Selection must also show the three sticker panels and switch the bottom bar to the ART
        // tool.
        assertEquals(ToolType.ART, ((BottomToolView) editor.findViewById(R.id.designToolView)).getCurrentTool());
    }

    @Test
    public void stickerToolsChangeSelectedSticker() throws Exception {
        StickerView canvas = addSticker();
        DrawableSticker sticker = select(canvas);

        click(R.id.lay_control_color);
        // The colour panel's first child holds the swatches; the third one (index 2) must tint
        // #999999.
        ViewGroup swatches = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.stickerColorPicker)).getChildAt(0);
        swatches.getChildAt(2).performClick();
        assertEquals(Color.parseColor("#999999"), sticker.getTintColor());
        click(R.id.img_add_sticker_color);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.settle(100);
        assertEquals(Color.BLACK, sticker.getTintColor());
        click(R.id.img_remove_color);
        assertEquals(0, sticker.getTintColor());

        click(R.id.lay_control_opacity);
        SeekBar opacity = editor.findViewById(R.id.shadowStickerOpacitySeekBar);
        opacity.setProgress(200); // a drag: its steps reach the sticker
        opacity.setProgress(100);
        // Opacity takes the bar's value as it is, so progress 100 gives 100, and the plus and
        // minus buttons step by 1.
        assertEquals(100, sticker.getOpacity());
        click(R.id.btn_plus_sticker_opacity);
        assertEquals(101, sticker.getOpacity());
        click(R.id.btn_minus_sticker_opacity);
        assertEquals(100, sticker.getOpacity());

        click(R.id.lay_control_rotate);
        SeekBar rotation = editor.findViewById(R.id.rotationStickerSeekBar);
        rotation.setProgress(10);
        rotation.setProgress(45);
        assertEquals(45f, sticker.getRotation(), 0f);
        click(R.id.btn_rotation_sticker_left);
        // The left button adds one degree and the right button takes it away.
        assertEquals(46f, sticker.getRotation(), 0f);
        click(R.id.btn_rotation_sticker_right);
        assertEquals(45f, sticker.getRotation(), 0f);

        click(R.id.lay_control_zoom);
        int width = sticker.getElementInfo().getWidth();
        click(R.id.btn_plus_sticker);
        assertTrue(sticker.getElementInfo().getWidth() > width);
        click(R.id.btn_minus_sticker);
        click(R.id.btn_minus_sticker);
        assertTrue(sticker.getElementInfo().getWidth() < width);
        width = sticker.getElementInfo().getWidth();
        ((SeekBar) editor.findViewById(R.id.scaleStickerSeekBar)).setProgress(10);
        assertTrue(sticker.getElementInfo().getWidth() > width);

        click(R.id.lay_control_edit);
        // The arrows move the sticker 2 per tap: one left and three rights give +4 in x, and two
        // ups and one down give -2 in y, since y grows downward.
        float x = sticker.getElementInfo().getPosX();
        float y = sticker.getElementInfo().getPosY();
        for (int arrow : new int[] {R.id.btn_left_sticker, R.id.btn_up_sticker, R.id.btn_up_sticker,
                R.id.btn_right_sticker, R.id.btn_right_sticker, R.id.btn_right_sticker, R.id.btn_down_sticker}) {
            tap(editor.findViewById(arrow), 1, 1);
        }
        assertEquals(x + 4, sticker.getElementInfo().getPosX(), 0.01f);
        assertEquals(y - 2, sticker.getElementInfo().getPosY(), 0.01f);

        // Remove: a tap on the area around the poster (layRemove) deletes the selected sticker.
        click(R.id.layRemove);
        assertTrue(canvas.getStickers().isEmpty());
        // With no sticker left, the frame tools are hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.frameTools).getVisibility());
    }

    @Test
    public void toolButtonsShowOwnPanelAndLabel() throws Exception {
        select(addSticker());
        int[][] tools = {
                {R.id.lay_control_edit, R.id.txt_control_edit, R.id.stickerControlLayout},
                {R.id.lay_control_color, R.id.txt_control_color, R.id.stickerColorLayout},
                {R.id.lay_control_zoom, R.id.txt_control_zoom, R.id.stickerZoomLayout},
                {R.id.lay_control_rotate, R.id.txt_control_rotate, R.id.stickerRotationLayout},
                {R.id.lay_control_opacity, R.id.txt_control_opacity, R.id.stickerOpacityLayout}};
        int accent = ContextCompat.getColor(editor, R.color.colorAccent);
        for (int[] tool : tools) {
            click(tool[0]);
            for (int[] other : tools) {
                // Compares array identity, which works here because tool and other both come from
                // the same tools array.
                boolean own = other == tool;
                assertEquals(own, ((TextView) editor.findViewById(other[1])).getCurrentTextColor() == accent);
                // After each click, only the clicked tool's label is in the accent colour and only
                // its panel is VISIBLE; every other panel is GONE.
                assertEquals(own ? View.VISIBLE : View.GONE, editor.findViewById(other[2]).getVisibility());
            }
        }
    }

    @Test
    public void cropModesRotationsAndSavedSize() throws Exception {
        pickImage(true, false);
        // Each mode is paired with its expected frame width over height: free and fit-image frame
        // the whole 400x200 image (2), custom is 7:5, and both circle modes are square.
        Object[][] modes = {
                {R.id.buttonFree, 2f}, {R.id.button1_1, 1f}, {R.id.button3_4, 3 / 4f}, {R.id.button4_3, 4 / 3f},
                {R.id.button9_16, 9 / 16f}, {R.id.button16_9, 16 / 9f}, {R.id.button2_3, 2 / 3f},
                {R.id.button3_2, 3 / 2f}, {R.id.buttonCustom, 7 / 5f}, {R.id.buttonCircle, 1f},
                {R.id.buttonShowCircleButCropAsSquare, 1f}, {R.id.buttonFitImage, 2f}};
        for (Object[] mode : modes) {
            crop((Integer) mode[0]);
            RectF frame = frame();
            // The button's resource name serves as the failure message, so a failing mode names
            // itself.
            assertEquals(picker.getResources().getResourceEntryName((Integer) mode[0]),
                    (Float) mode[1], frame.width() / frame.height(), 0.01f);
            assertTrue(new RectF(0, 0, 400, 200).contains(frame));
        }

        crop(R.id.buttonCustom);
        crop(R.id.buttonRotateRight);
        RectF turned = frame(); // 7:5 in the 200x400 image, centred
        // Turned right, the image is 200x400, so the frame is 200 wide and 200 * 5 / 7 ≈ 142.9
        // high with top ≈ 128.6; 400 - 2 * top equals the height only when the frame is vertically
        // centred.
        assertEquals(200, turned.width(), 0.01f);
        assertEquals(400 - 2 * turned.top, turned.height(), 0.01f);
        crop(R.id.buttonRotateLeft);
        // Two left turns after the right one give the same 200x400 shape upside down, and the
        // frame must come back exactly.
        crop(R.id.buttonRotateLeft);
        RectF frame = frame();
        assertEquals(turned, frame);

        crop(R.id.buttonDone);
        Jobs.settle(1000);
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(picker).getResultIntent().getStringExtra("sticker"));
        // The saved sticker is the frame rounded to whole pixels, here 200 by 143.
        assertEquals(Math.round(frame.width()), saved.getWidth());
        assertEquals(Math.round(frame.height()), saved.getHeight());
    }

    @Test
    public void recreatedCropViewLoadsAndSavesAgain() throws Exception {
        pickImage(true, false);
        FragmentManager fragments = picker.getSupportFragmentManager();
        Fragment cropper = fragments.findFragmentById(android.R.id.content);
        // Detaching and then attaching destroys and recreates the fragment's view, so the crop
        // view must load the image again and frame it afresh.
        fragments.beginTransaction().detach(cropper).commitNow();
        fragments.beginTransaction().attach(cropper).commitNow();
        Jobs.settle(500);
        assertEquals(new RectF(100, 0, 300, 200), frame());
        crop(R.id.buttonDone);
        Jobs.settle(1000);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    }

    @Test
    public void cancelledPickOrDeniedPermissionAddsNothing() throws Exception {
        // With no grant and a cancelled pick, the picker must close with RESULT_CANCELED, the
        // editor gains nothing, and its bottom bar returns to NONE.
        pickImage(false, true);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertTrue(returnToEditor().getStickers().isEmpty());
        assertEquals(ToolType.NONE, ((BottomToolView) editor.findViewById(R.id.designToolView)).getCurrentTool());

        // A new editor and picker; this time the image comes back, but reading was never granted.
        pickImage(false, false);
        ShadowActivity.PermissionsRequest ask = shadowOf(picker).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, ask.requestedPermissions);
        // Robolectric only records the permission request, so the test calls the callback itself
        // with a denial.
        picker.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        Jobs.settle(500);
        // After the denial no image is loaded, and Done leaves the picker open.
        assertNull(frame());
        crop(R.id.buttonDone);
        Jobs.settle(500);
        assertFalse(picker.isFinishing());
        picker.onBackPressed();
        assertTrue(returnToEditor().getStickers().isEmpty());
    }
}
