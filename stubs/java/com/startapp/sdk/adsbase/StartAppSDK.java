package com.startapp.sdk.adsbase;

import android.content.Context;

/**
 * Stand-in for the ad SDK's entry point (the real SDK can't be had here). It serves no ads, so
 * there is nothing to set up.
 */
public class StartAppSDK {

    public static void init(Context context, String appId, boolean returnAdsEnabled) {
    }
}
