package com.startapp.sdk.adsbase;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.startapp.sdk.ads.splash.SplashConfig;

/**
 * Stand-in for the ad SDK's splash (the real SDK can't be had here): it shows the configured custom
 * screen over the activity for a short while, then dismisses it. It shows no ad.
 */
public class StartAppAd {
    private static final long SPLASH_MILLIS = 3000;

    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
        final Dialog splash = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        splash.setContentView(config.getCustomScreen());
        splash.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                splash.dismiss();
            }
        }, SPLASH_MILLIS);
    }
}
