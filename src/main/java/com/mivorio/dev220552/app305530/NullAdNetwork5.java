/*
 * AdNetwork that never shows anything: it reports not ready, every show method returns false, and
 * its priority and refresh interval are both 0. AdFallbackManager forwards lifecycle events to it
 * only when an instance exists.
 */
package com.mivorio.dev220552.app305530;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullAdNetwork5 extends AdNetwork {
    @Override
    protected final boolean isReady() {
        return false;
    }

    @Override
    public final boolean show(Activity activity) {
        return false;
    }

    @Override
    protected final boolean showInView(Activity activity, View container) {
        return false;
    }

    @Override
    public final boolean showIn(Activity activity, ViewGroup container, AdContainer adContainer) {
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
}
