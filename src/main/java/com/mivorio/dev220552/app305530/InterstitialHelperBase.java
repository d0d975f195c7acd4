package com.mivorio.dev220552.app305530;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

/**
 * Base of the interstitial networks, with the shared event count and the audio paused for an ad.
 */
abstract class InterstitialHelperBase {
    static final String PREFERENCES = "com.mivorio.dev220552.app305530.interstitial";
    /** Eligible launches that pass without an ad between two interstitials. */
    static final int EVENTS_BETWEEN_ADS = 2;

    /**
     * Static, so the audio flags are shared by every controller, and each network selection makes
     * a new one.
     */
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
        // A read also writes the stored count back to EVENTS_BETWEEN_ADS, whatever was stored
        // before.
        setEventCount(context, EVENTS_BETWEEN_ADS);
        return EVENTS_BETWEEN_ADS;
    }

    static void setEventCount(Context context, int count) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putInt("interstitialAdEventCount", count).apply();
    }

    /**
     * While an interstitial shows (adContext is set), asks AudioService to pause what it plays;
     * the service leaves the paused item in pendingAudioItem.
     */
    static void pauseAudio(Context context) {
        // Audio is left alone and not marked for resuming unless showNetworkAd has set adContext.
        if (adContext != null) {
            shouldResumeAudio = true;
            context.startService(new Intent("com.mivorio.dev220552.app305530.audio.action.PAUSE_IF_PLAYING", null, context, AudioService.class));
        }
    }

    /**
     * Hands the item paused for an ad back to AudioService, when the ad's close has not already.
     */
    static void resumeAudio(Context context) {
        // Null when nothing was paused for the ad. The flags below are cleared either way.
        if (pendingAudioItem != null) {
            Intent intent = new Intent("com.mivorio.dev220552.app305530.audio.action.PLAY_IF_PAUSED", null, context, AudioService.class);
            intent.putExtra("com.mivorio.dev220552.app305530.extra.AUDIO_ITEM", pendingAudioItem);
            context.startService(intent);
            // Cleared so a second call cannot hand the same item back again.
            pendingAudioItem = null;
        }
        audioPlaying = false;
        shouldResumeAudio = false;
    }
}
