package com.dalvizo.banner.activity.editingactivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class AdFullScreenCallback extends FullScreenContentCallback {
    final EditingActivity activity;

    AdFullScreenCallback(EditingActivity editingActivity) {
        this.activity = editingActivity;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // The used ad is cleared before the share screen opens, so it is not shown again.
        this.activity.setInterstitialAd(null);
        this.activity.openShareScreen();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        super.onAdFailedToShowFullScreenContent(adError);
        this.activity.setInterstitialAd(null);
        this.activity.openShareScreen();
    }
}
