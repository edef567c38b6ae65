/*
 * Robolectric tests for HomeActivity's saved-templates and saved-images tabs. Designs are made and
 * saved through SaveJobTest's helpers, or rows are written straight into TemplateDatabase or the
 * MediaStore. homeOnTab then opens the home screen on a tab. The tests tap entries and check that
 * the editor reopens with the same layers, background and effect, or that the share screen gets
 * the right image URI. layers() turns a canvas into strings so that two editors can be compared as
 * lists.
 */
package com.dalvizo.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvizo.banner.activity.editingactivity.EditingActivity;
import com.dalvizo.banner.activity.homeactivity.HomeActivity;
import com.dalvizo.banner.activity.shareactivity.ShareImageActivity;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextInfo;
import com.xiaopo.flying.sticker.TextSticker;

import database.SavedTemplate;
import database.TemplateDatabase;
import element.ElementInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 14 and 15: the "Edit Saved Templates" and "Saved Poster Images" tabs of HomeActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavedTabsJobTest {
    @Before
    public void setUp() {
        // Installed before each test, so the gallery tab and saves go through the fake store.
        FakeMediaStore.install();
    }

    private static HomeActivity homeOnTab(int tab) {
        // The first settle lets the home screen finish loading before the tab is tapped. The
        // second lets the tab's page load.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Jobs.settle(300);
        home.findViewById(tab).performClick();
        Jobs.settle(1000);
        return home;
    }

    private static View page(HomeActivity home, int position) {
        // Fragment pages are found by the tag "f" plus their position. The saved-images tab is
        // page 3.
        return home.getSupportFragmentManager().findFragmentByTag("f" + position).requireView();
    }

    private static EditingActivity openTemplate(HomeActivity home, int position) {
        RecyclerView list = home.findViewById(R.id.user_templates);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // A missing "loadUserFrame" extra would read as the default true and fail this check.
        assertEquals(position, intent.getIntExtra("position", -1));
        assertFalse(intent.getBooleanExtra("loadUserFrame", true));
        EditingActivity editor = Robolectric.buildActivity(EditingActivity.class, intent).setup().get();
        Jobs.settle(1500);
        return editor;
    }

    /** Each text and sticker of the canvas as "text@left,top" or "file@left,top WxH". */
    private static List<String> layers(EditingActivity editor) {
        // Kept in the canvas's sticker order, so two lists are equal only when the layers match in
        // the same order.
        List<String> layers = new ArrayList<>();
        for (Sticker sticker : ((StickerView) editor.findViewById(R.id.mainStickerView)).getStickers()) {
            if (sticker instanceof TextSticker) {
                TextInfo text = ((TextSticker) sticker).getTextInfo();
                layers.add(text.getText() + "@" + text.getPosX() + "," + text.getPosY());
            } else {
                ElementInfo image = ((DrawableSticker) sticker).getElementInfo();
                layers.add(image.getPath() + "@" + image.getPosX() + "," + image.getPosY() + " "
                        + image.getWidth() + "x" + image.getHeight());
            }
        }
        return layers;
    }

    private static int centre(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void savedDesignReopensFromTemplatesTab() throws Exception {
        EditingActivity editor = SaveJobTest.design();
        SaveJobTest.tool(editor, 2);
        Intent picker = shadowOf(editor).getNextStartedActivity();
        // The background picker is answered with a file URI as intent data, unlike the sticker
        // picker, which uses an extra.
        Intent picked = new Intent().setData(Uri.fromFile(SaveJobTest.picture("bg.png", Color.GREEN)));
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, picked);
        Jobs.settle(500);
        SaveJobTest.tool(editor, 3);
        Jobs.settle(300);
        ((android.view.ViewGroup) editor.findViewById(R.id.effectList)).getChildAt(1).performClick();
        editor.findViewById(R.id.btnEffectDone).performClick();
        // Recorded before saving, so the reopened editor is compared with the canvas as designed.
        List<String> designed = layers(editor);
        SaveJobTest.save(editor);
        Intent share = shadowOf(editor).getNextStartedActivity();
        Bitmap saved = BitmapFactory.decodeStream(editor.getContentResolver().openInputStream(share.getData()));
        int corner = saved.getPixel(2, 2);
        // Tolerances rather than exact equality allow for compression shifting the saved colour.
        // The corner pixel is outside the text and sticker.
        assertTrue("the saved poster keeps its green background",
                Color.alpha(corner) == 255 && Color.green(corner) > 100 && Color.red(corner) < 100);

        HomeActivity home = homeOnTab(R.id.l_item_profile_list);
        RecyclerView list = home.findViewById(R.id.user_templates);
        assertEquals(1, list.getAdapter().getItemCount());
        assertNotNull(((ImageView) list.getChildAt(0)).getDrawable());
        EditingActivity reopened = openTemplate(home, 0);
        assertEquals(editor.getIntent().getStringExtra("ratio"), reopened.getIntent().getStringExtra("ratio"));
        assertEquals(designed, layers(reopened));
        assertEquals(2, designed.size());
        // The reopened background is exactly green at its centre, so it comes from the picked file
        // rather than the saved poster.
        assertEquals(Color.GREEN, centre(reopened.findViewById(R.id.backgroundImage)));
        assertTrue(((StickerView) reopened.findViewById(R.id.mainStickerView)).getEffect());
    }

    @Test
    public void tappedPositionOpensThatTemplate() {
        TemplateDatabase db = TemplateDatabase.getInstance(RuntimeEnvironment.getApplication());
        // "Old" (1:1) is inserted first and "New" (9:16) second.
        for (String[] saved : new String[][]{{"1:1", "Old"}, {"9:16", "New"}}) {
            SavedTemplate template = new SavedTemplate();
            template.setImagePath("");
            template.setName("");
            template.setAspectRatio(saved[0]);
            template.setSeekProgress("90");
            template.setCategory("USER");
            template.setFontPath("");
            template.setBgColor("#FFFFFF");
            int id = (int) db.insertTemplate(template);
            db.addTextInfo(new TextInfo(id, 0, saved[1], 40f, 0, 0, 0, 0, 0, 1, 255, 10f, 20f, 100f, 30f, 0f,
                    "Poppins-Regular.ttf", Color.BLACK, Color.BLACK, 0, 1f, 0f, 2));
        }

        HomeActivity home = homeOnTab(R.id.l_item_profile_list);
        // Position 1 opens "Old", the earlier template. The list therefore shows the newest first,
        // and the editor takes its ratio and its 1080:1080 size from that template.
        EditingActivity editor = openTemplate(home, 1);
        assertEquals("1:1", editor.getIntent().getStringExtra("ratio"));
        assertEquals("1080:1080", editor.getIntent().getStringExtra("saveSize"));
        assertEquals(List.of("Old@10.0,20.0"), layers(editor));
    }

    @Test
    public void tabsWithNothingSavedShowPlaceholders() {
        HomeActivity home = homeOnTab(R.id.l_item_profile_list);
        // With no templates, the templates tab shows its empty view. With no images, the gallery
        // page shows its placeholder.
        assertEquals(View.VISIBLE, home.findViewById(R.id.user_templates_empty).getVisibility());
        home.findViewById(R.id.l_item_notification).performClick();
        Jobs.settle(1000);
        assertEquals(View.VISIBLE, page(home, 3).findViewById(R.id.placeholder).getVisibility());
    }

    @Test
    public void savedImagesTabListsPosterFolderNewestFirstAndShares() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        List<Uri> uris = new ArrayList<>();
        // Two images go in the poster folder and one in Camera. Only the poster-folder rows should
        // be listed.
        for (String folder : new String[]{"DCIM/Poster Design", "DCIM/Camera", "DCIM/Poster Design"}) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
            uris.add(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
        }

        HomeActivity home = homeOnTab(R.id.l_item_notification);
        View gallery = page(home, 3);
        RecyclerView list = gallery.findViewById(R.id.recyclerView);
        assertEquals(View.GONE, gallery.findViewById(R.id.placeholder).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivItem).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        // Position 0 is the last poster image inserted (uris index 2), and position 1 is the first
        // (index 0). The Camera image never appears.
        assertEquals(uris.get(2), share.getData());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivItem).performClick();
        assertEquals(uris.get(0), shadowOf(home).getNextStartedActivity().getData());
    }
}
