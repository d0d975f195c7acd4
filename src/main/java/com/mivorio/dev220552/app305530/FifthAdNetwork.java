package com.mivorio.dev220552.app305530;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Every method reports failure or zero, so this network never initializes, never sizes an ad and
 * never shows a banner.
 */
public final class FifthAdNetwork extends AdNetwork {
    @Override
    public final boolean initialize(Activity activity) {
        return false;
    }

    @Override
    protected final boolean isSupported() {
        return false;
    }

    @Override
    protected final int getAdWidth() {
        return 0;
    }

    @Override
    protected final int getAdHeight() {
        return 0;
    }

    @Override
    protected final boolean showBanner(Activity activity, View view) {
        return false;
    }

    @Override
    public final boolean addBanner(Activity activity, ViewGroup group, AdContainer container) {
        return false;
    }
}
