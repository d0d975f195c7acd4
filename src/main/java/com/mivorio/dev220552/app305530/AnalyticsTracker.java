/*
 * Wraps a single Google Analytics tracker, reached through getInstance, with static switches that
 * gate every send. Calls depend on initialize having run first. Until it has run with a non-null
 * context while enabled is true, the tracker stays null and every send method does nothing.
 */
package com.mivorio.dev220552.app305530;

import android.content.Context;

import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public final class AnalyticsTracker {
    /**
     * Both static flags start in the state where nothing is sent: enabled is false and optedOut is
     * true. The instance methods here never change either flag.
     */
    private static boolean enabled = false;
    Context appContext;
    private GoogleAnalytics analytics;
    private static boolean optedOut = true;
    private Tracker tracker;

    AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        return AnalyticsTrackerHolder.instance;
    }

    public static boolean isOptedOut() {
        return optedOut;
    }

    public final void initialize(Context context) {
        // This is read before appContext is assigned. As a result, the opt-out callback, dispatch
        // period and crash handler are set up only on the first call that finds no context and has
        // a tracker, not on later calls.
        boolean newContext = appContext == null;
        if (context != null && enabled) {
            appContext = context.getApplicationContext();
            analytics = GoogleAnalytics.getInstance(context);
            tracker = analytics.getTracker("UA-00000000-0");
            tracker.setAnonymizeIp(true);
            tracker.setAppVersion("4.4.0");
        }
        if (newContext && tracker != null) {
            requestOptOutCallback(new AnalyticsOptOutHandler(this));
            // Queued hits are dispatched every 300 seconds.
            GAServiceManager.getInstance().setDispatchPeriod(300);
            // The ExceptionReporter is given the previous default handler, so an uncaught
            // exception is reported and then passed on to that handler.
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionReporter(tracker, GAServiceManager.getInstance(), Thread.getDefaultUncaughtExceptionHandler(), appContext));
        }
    }

    public final void requestOptOutCallback(GoogleAnalytics.AppOptOutCallback callback) {
        if (analytics != null) {
            analytics.requestAppOptOut(callback);
        }
    }

    public final void trackScreen(String screen) {
        if (!optedOut) {
            sendScreenView(screen);
        }
    }

    public final void sendEvent(String category, String action, String label, Long value) {
        if (tracker != null && enabled) {
            String trackedLabel;
            // A null label is replaced by the app's package name string; an empty label is sent
            // unchanged.
            if (label == null) {
                trackedLabel = "com.mivorio.dev220552.app305530";
            } else {
                trackedLabel = label;
            }
            tracker.sendEvent(category, action, trackedLabel, value);
        }
    }

    /**
     * Only forwards the value to Google Analytics. The static optedOut flag, which isOptedOut and
     * the send methods read, is not changed.
     */
    public final void setOptOut(boolean optedOut) {
        if (analytics != null) {
            analytics.setAppOptOut(optedOut);
        }
    }

    public final void sendScreenView(String screen) {
        if (tracker != null && enabled && !optedOut) {
            tracker.sendView(screen);
        }
    }

    public final void sendPing() {
        // Sends an event with an empty category, action and label and a value of 0.
        if (!optedOut) {
            sendEvent("", "", "", 0L);
        }
    }
}
