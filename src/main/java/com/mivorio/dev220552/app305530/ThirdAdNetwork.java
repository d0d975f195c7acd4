package com.mivorio.dev220552.app305530;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Ad network that never shows anything. Every show call returns false, it is never ready, and
 * banner sizes are 0.
 */
public final class ThirdAdNetwork extends AdNetwork {
    @Override
    public final boolean showInterstitial(Activity activity) {
        return false;
    }

    @Override
    protected final boolean isReady() {
        return false;
    }

    @Override
    protected final boolean showBanner(Activity activity, View view) {
        return false;
    }

    @Override
    protected final int getBannerHeight() {
        return 0;
    }

    @Override
    protected final int getBannerWidth() {
        return 0;
    }

    @Override
    public final boolean showBanner(Activity activity, ViewGroup parent, AdContainer adContainer) {
        return false;
    }
}
