// Stand-in for Google Analytics v2's GoogleAnalytics, whose SDK and backend cannot be had here.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
    public interface AppOptOutCallback {
        void reportAppOptOut(boolean optOut);
    }

    private static GoogleAnalytics instance;
    final Map<String, Tracker> trackers = new HashMap<>();
    private boolean appOptOut;

    /**
     * The context is ignored here, unlike in the Analytics SDK, which uses it to set up its one
     * instance.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    static synchronized GoogleAnalytics peek() {
        return instance;
    }

    public synchronized Tracker getTracker(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(trackingId);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }

    public void requestAppOptOut(AppOptOutCallback callback) {
        callback.reportAppOptOut(appOptOut);
    }

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
        if (optOut) {
            GAServiceManager.getInstance().dispatch();
        }
    }
}
