// Stand-in for Google Analytics v2's Tracker, whose SDK and backend cannot be had here.
// It records each hit in memory, in order, and sends nothing.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Tracker {
    public final String trackingId;
    /** Hits not yet dispatched, as "view:NAME", "event:CATEGORY/ACTION/LABEL/VALUE" or "exception:TEXT". */
    public final List<String> hits = new ArrayList<>();
    private boolean anonymizeIp;
    private String appVersion;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public synchronized void sendView(String screen) {
        hits.add("view:" + screen);
    }

    public synchronized void sendEvent(String category, String action, String label, Long value) {
        hits.add("event:" + category + "/" + action + "/" + label + "/" + value);
    }

    synchronized void sendException(String description) {
        hits.add("exception:" + description);
    }

    public void setAnonymizeIp(boolean anonymize) {
        // Stored only; no recorded hit carries it.
        anonymizeIp = anonymize;
    }

    public void setAppVersion(String version) {
        appVersion = version;
    }

    synchronized void clearHits() {
        hits.clear();
    }
}
