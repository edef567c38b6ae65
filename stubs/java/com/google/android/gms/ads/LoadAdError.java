// Plain stand-in for the mobile ads service (not obtainable here): nothing ever loads; every interstitial load
// answers "no fill". Only the members the app calls.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
