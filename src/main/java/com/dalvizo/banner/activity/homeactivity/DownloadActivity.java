/*
 * Reads cat_id and post_id from the intent and downloads on a worker thread. First it fetches the
 * template JSON, then the background into the template folder and each sticker into the storage
 * folder, and it collects texts and stickers into one TemplateContent. Back on the UI thread,
 * openEditor measures the saved background and passes everything to EditingActivity as extras. An
 * IOException or JSONException is logged, shown as a Toast, and finishes the activity.
 */
package com.dalvizo.banner.activity.homeactivity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.async.TemplateContent;
import app.viewmodel.PosterViewModel;

import com.dalvizo.banner.PosterApplication;
import com.dalvizo.banner.R;
import com.dalvizo.banner.activity.editingactivity.EditingActivity;
import com.dalvizo.banner.model.Sticker_info;
import com.dalvizo.banner.model.Text_info;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.StorageHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Fetches one template from the poster server (its JSON, background and sticker images), then
 * opens it in EditingActivity. A failure is shown as a Toast and closes the screen.
 */
public final class DownloadActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_activity);
        // A missing extra comes through as 0 for either id.
        int catId = getIntent().getIntExtra("cat_id", 0);
        int postId = getIntent().getIntExtra("post_id", 0);
        // The server address is read once on the UI thread, before the worker starts, so every
        // request in this download uses the same base URL.
        String server = PosterApplication.Companion.getInstance().getServerUrl();
        // Network calls must stay off the main thread; Android throws NetworkOnMainThreadException
        // for them there.
        new Thread(() -> {
            try {
                TemplateContent content = downloadTemplate(server, postId);
                // The editor is opened with runOnUiThread because starting an activity and
                // finishing this one are UI-thread work.
                runOnUiThread(() -> openEditor(catId, postId, content));
            } catch (IOException | JSONException e) {
                Log.e("DownloadActivity", "Template " + postId + " failed", e);
                runOnUiThread(this::onDownloadFailed);
            }
        }).start();
    }

    private TemplateContent downloadTemplate(String server, int postId) throws IOException, JSONException {
        ByteArrayOutputStream json = new ByteArrayOutputStream();
        PosterViewModel.fetch(server + "/api/template/" + postId, json);
        // getJSONObject and the getString and getJSONArray calls below throw JSONException when a
        // key is missing, which fails the whole download.
        JSONObject data = new JSONObject(json.toString("UTF-8")).getJSONObject("data");
        TemplateContent content = new TemplateContent();
        // The post id is also stored in the content's maxY field.
        content.maxY = postId;
        content.ratio = data.getString("ratio");
        String backImage = data.getString("back_image");
        // The file name is the part after the last slash: "upload/bg/a.png" gives "a.png". With no
        // slash, lastIndexOf returns -1, so the whole string is used.
        content.fileName = backImage.substring(backImage.lastIndexOf('/') + 1);
        // The FileOutputStream creates the file before fetch checks the response code. fetch then
        // closes the stream whether the request succeeds or throws.
        PosterViewModel.fetch(server + "/" + backImage, new FileOutputStream(new File(StorageHelper.getTemplateDir(this), content.fileName)));
        JSONArray texts = data.getJSONArray("texts");
        for (int i = 0; i < texts.length(); i++) {
            content.texts.add(readText(texts.getJSONObject(i)));
        }
        JSONArray stickers = data.getJSONArray("stickers");
        for (int i = 0; i < stickers.length(); i++) {
            // Sticker images are fetched one after another, so the first failing fetch stops the
            // download and the remaining stickers.
            Sticker_info sticker = readSticker(stickers.getJSONObject(i));
            // The editor looks for each sticker image under its name without "upload/sticker/".
            PosterViewModel.fetch(server + "/" + sticker.st_image, new FileOutputStream(new File(StorageHelper.getStorageDirectory(this), sticker.st_image.replace("upload/sticker/", ""))));
            content.stickers.add(sticker);
        }
        return content;
    }

    /**
     * optString gives "" for a missing key, so absent text fields never fail the download, unlike
     * the required keys read in downloadTemplate.
     */
    private static Text_info readText(JSONObject json) {
        Text_info text = new Text_info();
        text.txt_order = json.optString("txt_order");
        text.text = json.optString("text");
        text.text_size = json.optString("text_size");
        text.fontstyle = json.optString("fontstyle");
        text.bold = json.optString("bold");
        text.italic = json.optString("italic");
        text.strick = json.optString("strick");
        text.underline = json.optString("underline");
        text.lockUnlock = json.optString("lockUnlock");
        text.txt_x_pos = json.optString("txt_x_pos");
        text.txt_y_pos = json.optString("txt_y_pos");
        text.txt_width = json.optString("txt_width");
        text.txt_height = json.optString("txt_height");
        text.txt_rotation = json.optString("txt_rotation");
        text.font_family = json.optString("font_family");
        text.txt_color = json.optString("txt_color");
        text.shadow_color = json.optString("shadow_color");
        text.shadow_progress = json.optString("shadow_progress");
        text.vertical_spacing = json.optString("vertical_spacing");
        text.letter_spacing = json.optString("letter_spacing");
        text.alignment = json.optString("alignment");
        return text;
    }

    private static Sticker_info readSticker(JSONObject json) {
        Sticker_info sticker = new Sticker_info();
        sticker.st_image = json.optString("st_image");
        sticker.st_x_pos = json.optString("st_x_pos");
        sticker.st_y_pos = json.optString("st_y_pos");
        sticker.st_width = json.optString("st_width");
        sticker.st_height = json.optString("st_height");
        sticker.st_rotation = json.optString("st_rotation");
        sticker.st_order = json.optString("st_order");
        sticker.st_field2 = json.optString("st_field2");
        return sticker;
    }

    /**
     * Runs on the UI thread after every file has been written.
     */
    private void openEditor(int catId, int postId, TemplateContent content) {
        // The poster is saved at the background's pixel size.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates
        // no pixels. If the file can't be decoded, both stay -1.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(StorageHelper.getTemplateDir(this), content.fileName).getPath(), bounds);
        ArrayList<TemplateContent> template = new ArrayList<>();
        template.add(content);
        Intent intent = new Intent(this, EditingActivity.class);
        intent.putExtra("cat_id", catId);
        intent.putExtra("pos_id", postId);
        intent.putParcelableArrayListExtra("template", template);
        // The texts go both inside the TemplateContent and as their own "text" list.
        intent.putParcelableArrayListExtra("text", content.texts);
        // The background comes from a file path, as after picking an image in the editor.
        intent.putExtra("profile", "Temp_Path");
        // The size is sent as "width:height", for example "1080:1920" for a 1080×1920 background.
        intent.putExtra("saveSize", bounds.outWidth + ":" + bounds.outHeight);
        intent.putExtra("ratio", content.ratio);
        startActivity(intent);
        // The activity finishes once the editor starts, so going back from the editor skips this
        // loading screen.
        finish();
    }

    private void onDownloadFailed() {
        Toast.makeText(this, R.string.download_failed, Toast.LENGTH_LONG).show();
        finish();
    }
}
