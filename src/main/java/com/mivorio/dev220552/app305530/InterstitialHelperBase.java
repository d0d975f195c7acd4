package com.mivorio.dev220552.app305530;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;

/**
 * Base of the interstitial networks, with the shared event count and the audio paused for an ad.
 */
abstract class InterstitialHelperBase {
    static final String PREFERENCES = "com.mivorio.dev220552.app305530.interstitial";
    /** Eligible launches that pass without an ad between two interstitials. */
    static final int EVENTS_BETWEEN_ADS = 2;

    static boolean audioPlaying;
    static boolean shouldResumeAudio;
    static Context adContext;
    static Parcelable pendingAudioItem;

    abstract boolean isReady();

    /**
     * Shows the ad; the network runs onClosed once the ad closes or fails.
     */
    abstract boolean showNetworkAd(Activity activity, Runnable onClosed);

    abstract boolean initializeNetwork(Activity activity);

    void onActivityDestroyed(Activity activity) {
    }

    /**
     * Re-arms the stored count with the events to pass before the next ad, and returns it.
     */
    static int getEventCount(Context context) {
        setEventCount(context, EVENTS_BETWEEN_ADS);
        return EVENTS_BETWEEN_ADS;
    }

    static void setEventCount(Context context, int count) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putInt("interstitialAdEventCount", count).apply();
    }

    static void pauseAudio(Context context) {
    }

    static void resumeAudio(Context context) {
    }
}
