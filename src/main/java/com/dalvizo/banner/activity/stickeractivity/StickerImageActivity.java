package com.dalvizo.banner.activity.stickeractivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import app.crop.CropFragment;

/**
 * Picks an image, crops it in CropFragment and returns the cropped file's path as "sticker".
 */
public final class StickerImageActivity extends AppCompatActivity {

    private final ActivityResultLauncher<String> pickImage =
            registerForActivityResult(new ActivityResultContracts.GetContent(), this::onImagePicked);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            pickImage.launch("image/*");
        }
    }

    private void onImagePicked(Uri uri) {
        if (uri == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, CropFragment.factory.newInstance(uri))
                .commit();
    }

    // Called by CropFragment with the PNG it saved in the cache folder.
    public void onImageCropped(String path, String type) {
        setResult(RESULT_OK, new Intent().putExtra("sticker", path));
        finish();
    }
}
