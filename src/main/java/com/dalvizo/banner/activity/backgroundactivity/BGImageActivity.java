/*
 * Builds a row of colour swatches from COLORS plus an image-pick button. A swatch or a picked
 * image sets RESULT_OK and closes the screen; leaving any other way keeps the default cancelled
 * result.
 */
package com.dalvizo.banner.activity.backgroundactivity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.dalvizo.banner.R;

/**
 * The editor's background picker: a colour swatch returns "hex", a picked image returns its Uri
 * as the result data.
 */
public final class BGImageActivity extends AppCompatActivity {
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.GRAY, Color.RED,
            Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA};

    /**
     * registerForActivityResult has to run before the activity reaches STARTED, so it is done in a
     * field initializer.
     */
    private final ActivityResultLauncher<String> pickImage =
            registerForActivityResult(new ActivityResultContracts.GetContent(), this::onImagePicked);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bg_image_activity);
        LinearLayout swatches = findViewById(R.id.bg_swatches);
        int size = getResources().getDimensionPixelSize(R.dimen.bg_swatch_size);
        for (int color : COLORS) {
            View swatch = new View(this);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(view -> onColorPicked(color));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Each swatch has a margin of an eighth of its size on every side; a 48 px swatch gets
            // 6 px.
            params.setMargins(size / 8, size / 8, size / 8, size / 8);
            swatches.addView(swatch, params);
        }
        findViewById(R.id.bg_pick_image).setOnClickListener(view -> pickImage.launch("image/*"));
    }

    private void onColorPicked(int color) {
        // Masking with 0xFFFFFF drops the alpha byte, and %06X pads the value to six upper-case
        // hex digits. Color.RED (0xFFFF0000) becomes "#FF0000", and black becomes "#000000".
        setResult(RESULT_OK, new Intent().putExtra("hex", String.format("#%06X", 0xFFFFFF & color)));
        finish();
    }

    private void onImagePicked(Uri uri) {
        // A cancelled pick keeps the screen open.
        if (uri != null) {
            setResult(RESULT_OK, new Intent().setData(uri));
            finish();
        }
    }
}
