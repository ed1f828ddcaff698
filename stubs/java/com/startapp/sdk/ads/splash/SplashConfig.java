package com.startapp.sdk.ads.splash;

/**
 * Stand-in for the ad SDK's splash settings (the real SDK can't be had here): it keeps the custom
 * screen that StartAppAd.showSplash shows.
 */
public class SplashConfig {

    public enum Theme {
        USER_DEFINED
    }

    private int customScreen;

    public static SplashConfig getDefaultSplashConfig() {
        return new SplashConfig();
    }

    // The user-defined theme, the custom screen, is the only one here.
    public SplashConfig setTheme(Theme theme) {
        return this;
    }

    public SplashConfig setCustomScreen(int layoutId) {
        customScreen = layoutId;
        return this;
    }

    public int getCustomScreen() {
        return customScreen;
    }
}
