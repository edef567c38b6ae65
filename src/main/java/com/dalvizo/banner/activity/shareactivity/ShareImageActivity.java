package com.dalvizo.banner.activity.shareactivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.dalvizo.banner.R;

/**
 * Shows the image given as the intent's data and shares it.
 */
public final class ShareImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_image_activity);
        Uri uri = getIntent().getData();
        ImageView image = findViewById(R.id.share_image);
        Glide.with(this).load(uri).into(image);
        findViewById(R.id.share_button).setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // The read grant lets the receiving app open a content Uri that only this app has
            // access to.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        });
    }
}
