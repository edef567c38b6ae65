// Plain stand-in for the mobile ads service (not obtainable here): nothing ever loads; every interstitial load
// answers "no fill". Only the members the app calls.
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code of a load that found no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
