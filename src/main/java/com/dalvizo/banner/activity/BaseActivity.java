package com.dalvizo.banner.activity;

import android.graphics.Typeface;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the editor screen: the app's typeface (font/Poppins-Regular.ttf from the assets) for
 * dialog titles, texts and buttons, loaded once per activity.
 */
public class BaseActivity extends AppCompatActivity {
    private Typeface typeface;

    public Typeface getAppTypeface() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(getAssets(), "font/Poppins-Regular.ttf");
        }
        return typeface;
    }

    public Typeface getTitleTypeface() {
        return getAppTypeface();
    }

    public Typeface getTextTypeface() {
        return getAppTypeface();
    }

    public Typeface getBodyTypeface() {
        return getAppTypeface();
    }
}
