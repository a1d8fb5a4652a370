/*
 * Stand-in for the StartApp ad SDK, which no package registry serves: it takes the calls the app
 * makes and shows no ads.
 */
package com.startapp.sdk.adsbase;

import android.content.Context;

public final class StartAppSDK {
    private StartAppSDK() {
    }

    public static void init(Context context, String appId, boolean returnAds) {
    }
}
