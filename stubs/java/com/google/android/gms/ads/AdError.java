// Plain stand-in for the mobile ads service (not obtainable here): nothing ever loads; every interstitial load
// answers "no fill". Only the members the app calls.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(int code, String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
