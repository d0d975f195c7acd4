/*
 * Creates the tracker once, the first time getInstance touches this class.
 */
package com.mivorio.dev220552.app305530;

final class AnalyticsTrackerHolder {
    public static final AnalyticsTracker instance = new AnalyticsTracker();
}
