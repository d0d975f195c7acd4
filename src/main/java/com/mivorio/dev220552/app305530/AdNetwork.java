package com.mivorio.dev220552.app305530;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the ad networks. A network used as a fallback points back at the controller that chose
 * it; the lifecycle hooks do nothing unless a network needs them.
 */
public abstract class AdNetwork {
    FallbackController controller;
    boolean isFallback;

    public abstract boolean show(Activity activity);

    protected abstract boolean isReady();

    protected abstract boolean showInView(Activity activity, View container);

    public abstract boolean showIn(Activity activity, ViewGroup container, AdContainer adContainer);

    protected abstract int getPriority();

    protected abstract int getRefreshInterval();

    void onCreate(Activity activity) {
    }

    void onResume(Activity activity) {
    }

    void onPause(Activity activity) {
    }
}
