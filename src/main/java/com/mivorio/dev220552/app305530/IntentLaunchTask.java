package com.mivorio.dev220552.app305530;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts an activity; handed to the interstitial gate so the launch can wait for an ad.
 */
final class IntentLaunchTask implements Runnable {
    private final Activity activity;
    private final Intent intent;

    IntentLaunchTask(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        // The task holds the activity until run(), so a launch left pending keeps that activity
        // reachable.
        activity.startActivity(intent);
    }
}
