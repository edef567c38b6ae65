/*
 * Handles the full-screen events of an interstitial shown by HomeActivity. When the ad is
 * dismissed or fails to show, it clears the activity's stored ad and resumes the pending edit or
 * share through continueAfterAd.
 */
package com.dalvizo.banner.activity.homeactivity;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class AdFullScreenCallback extends FullScreenContentCallback {
    final HomeActivity activity;

    AdFullScreenCallback(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        Log.d("HomeActivity", "The ad was shown.");
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // Clearing before continuing means a later request finds no ad and goes on directly
        // instead of showing this spent one again.
        this.activity.setInterstitialAd(null);
        this.activity.continueAfterAd();
        Log.d("HomeActivity", "The ad was dismissed.");
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        super.onAdFailedToShowFullScreenContent(adError);
        // Clearing the ad makes the next request skip it and continue directly; this one goes on now.
        this.activity.setInterstitialAd(null);
        this.activity.continueAfterAd();
        Log.d("HomeActivity", "The ad failed to show.");
    }
}
