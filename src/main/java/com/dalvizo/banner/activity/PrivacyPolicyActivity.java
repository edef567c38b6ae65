package com.dalvizo.banner.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvizo.banner.R;

/**
 * Shows the privacy policy text from the string resources.
 */
public final class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy_activity);
    }
}
