package com.mivorio.dev220552.app305530;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An AdNetwork that never shows an ad. show, showInView and showIn all return false, isReady
 * reports not ready, and priority and refresh interval are both 0. It keeps no state and does
 * nothing with the activity or views passed in.
 */
public final class LeadBoltNetwork extends AdNetwork {
    @Override
    public final boolean show(Activity activity) {
        return false;
    }

    @Override
    protected final boolean isReady() {
        return false;
    }

    @Override
    protected final int getPriority() {
        return 0;
    }

    @Override
    protected final int getRefreshInterval() {
        return 0;
    }

    @Override
    protected final boolean showInView(Activity activity, View view) {
        return false;
    }

    @Override
    public final boolean showIn(Activity activity, ViewGroup group, AdContainer container) {
        return false;
    }
}
