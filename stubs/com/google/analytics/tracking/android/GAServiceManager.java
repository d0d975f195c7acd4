// Stand-in for Google Analytics v2's GAServiceManager: there is no backend, so a dispatch
// empties the trackers' queues of recorded hits.
package com.google.analytics.tracking.android;

public class GAServiceManager {
    private static final GAServiceManager instance = new GAServiceManager();
    private int dispatchPeriod = 1800;

    public static GAServiceManager getInstance() {
        return instance;
    }

    public void setDispatchPeriod(int seconds) {
        // Stored only: no timed dispatch ever runs, unlike in the SDK.
        dispatchPeriod = seconds;
    }

    public void dispatch() {
        GoogleAnalytics analytics = GoogleAnalytics.peek();
        if (analytics != null) {
            synchronized (analytics) {
                for (Tracker tracker : analytics.trackers.values()) {
                    tracker.clearHits();
                }
            }
        }
        EasyTracker.getTracker().clearHits();
    }
}
