package app.async;

/**
 * Interstitial ad settings: status 1 means "load an interstitial", and the ad unit to load it from.
 */
public final class AdConfig {
    private final int adStatus;
    private final String interstitialAdId;

    public AdConfig(int adStatus, String interstitialAdId) {
        this.adStatus = adStatus;
        this.interstitialAdId = interstitialAdId;
    }

    public int getAdStatus() {
        return adStatus;
    }

    public String getInterstitialAdId() {
        return interstitialAdId;
    }
}
