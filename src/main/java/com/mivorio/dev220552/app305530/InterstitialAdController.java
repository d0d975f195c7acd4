package com.mivorio.dev220552.app305530;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * AdMob interstitials: loads an ad ahead of time and runs the pending launch once the ad closes
 * or fails.
 */
final class InterstitialAdController extends InterstitialHelperBase {
    InterstitialAd currentAd;
    private Runnable pendingLaunch;

    @Override
    boolean initializeNetwork(Activity activity) {
        // Only the first call creates and loads an ad. Later calls reuse it and still return true.
        if (currentAd == null) {
            currentAd = new InterstitialAd(activity);
            currentAd.setAdUnitId(activity.getString(R.string.admob_interstitial_unit_id));
            currentAd.setAdListener(new InterstitialAdListener(this));
            currentAd.loadAd(new AdRequest.Builder().build());
        }
        return true;
    }

    @Override
    boolean isReady() {
        return currentAd != null && currentAd.isLoaded();
    }

    @Override
    boolean showNetworkAd(Activity activity, Runnable onClosed) {
        // Stored before show(), so a close or failure reported by the listener finds the launch to
        // run.
        pendingLaunch = onClosed;
        adContext = activity;
        currentAd.show();
        return true;
    }

    @Override
    void onActivityDestroyed(Activity activity) {
        // A launch waiting on an ad whose activity is gone is dropped with it.
        pendingLaunch = null;
    }

    void onAdDismissed() {
        runPendingLaunch();
    }

    void onAdFailed() {
        runPendingLaunch();
    }

    void trackAdEvent(String event) {
        Analytics.trackEvent("AdMob Interstitial", event);
    }

    private void runPendingLaunch() {
        // Cleared before running, so a second close or failure callback cannot start the launch
        // again.
        Runnable launch = pendingLaunch;
        pendingLaunch = null;
        if (launch != null) {
            launch.run();
        }
    }
}
