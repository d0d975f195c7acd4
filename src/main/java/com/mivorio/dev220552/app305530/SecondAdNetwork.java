/*
 * AdNetwork subclass whose every override returns false or 0. It reports that it is never ready
 * and that each show attempt fails, and it gives 0 for both its priority and its refresh interval.
 */
package com.mivorio.dev220552.app305530;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class SecondAdNetwork extends AdNetwork {
    @Override
    public final boolean show(Activity activity) {
        return false;
    }

    @Override
    protected final boolean isReady() {
        return false;
    }

    @Override
    protected final boolean showInView(Activity activity, View view) {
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
    public final boolean showIn(Activity activity, ViewGroup parent, AdContainer adContainer) {
        return false;
    }
}
