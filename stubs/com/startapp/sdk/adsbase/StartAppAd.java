/*
 * Stand-in for the StartApp ad SDK's interstitial ad, which no package registry serves: the
 * back-press ad is never shown.
 */
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppAd {
    public StartAppAd(Context context) {
    }

    /**
     * Empty here, while the SDK shows an ad.
     */
    public void onBackPressed() {
    }
}
