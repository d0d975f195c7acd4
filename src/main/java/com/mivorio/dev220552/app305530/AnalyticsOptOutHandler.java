/*
 * Reacts to Google Analytics reporting the app's opt-out state by setting analytics enabled to the
 * opposite value, using the tracker's application context.
 */
package com.mivorio.dev220552.app305530;

import com.google.analytics.tracking.android.GoogleAnalytics;

final class AnalyticsOptOutHandler implements GoogleAnalytics.AppOptOutCallback {
    final AnalyticsTracker manager;

    AnalyticsOptOutHandler(AnalyticsTracker analytics) {
        manager = analytics;
    }

    @Override
    public final void reportAppOptOut(boolean optedOut) {
        Analytics.setAnalyticsEnabled(manager.appContext, !optedOut);
    }
}
