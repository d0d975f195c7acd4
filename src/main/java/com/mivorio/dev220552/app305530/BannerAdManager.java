package com.mivorio.dev220552.app305530;

import android.app.Activity;

/**
 * Picks the banner network and shows the banner again when its activity comes back, while refresh
 * is on. No banner network has an SDK, so the banner is a placeholder that shows nothing.
 */
final class BannerAdManager {
    private AdNetwork currentBanner;
    private boolean refreshEnabled = true;
    /**
     * Starts paused, so nothing is shown until resume(), even with refresh on.
     */
    private boolean paused = true;

    void initialize() {
        currentBanner = new NullAdNetwork();
    }

    /**
     * After onActivityDestroyed clears the banner, this makes a fresh placeholder.
     */
    AdNetwork getCurrentBanner() {
        if (currentBanner == null) {
            initialize();
        }
        return currentBanner;
    }

    void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    void resume() {
        paused = false;
    }

    void pause() {
        paused = true;
    }

    /**
     * After a destroy, this does nothing until getCurrentBanner or initialize runs again.
     */
    void onActivityResumed(Activity activity) {
        if (refreshEnabled && !paused && currentBanner != null) {
            currentBanner.show(activity);
        }
    }

    void onActivityStopped(Activity activity) {
        paused = true;
    }

    void onActivityDestroyed(Activity activity) {
        currentBanner = null;
    }
}
