package ads;

import utils.AdUtils;

/**
 * Whether the interstitials are switched off by the ad settings (no settings, or a status other
 * than 1).
 */
public final class AdsStatus {
    private AdsStatus() {
    }

    public static boolean isDisabled() {
        return AdUtils.adConfig == null || AdUtils.adConfig.getAdStatus() != 1;
    }
}
