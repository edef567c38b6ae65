// Plain stand-in for the mobile ads service (not obtainable here): nothing ever loads; every interstitial load
// answers "no fill". Only the members the app calls.
package com.google.android.gms.ads;

/** Overridable hooks of a shown ad; with this stand-in no ad is ever shown, so none is called. */
public class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
