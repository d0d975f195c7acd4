/*
 * Applies a change to the analytics preference as the tracker's opt-out setting, logging each
 * change while analytics is still switched on.
 */
package com.mivorio.dev220552.app305530;

import android.preference.Preference;

import com.google.analytics.tracking.android.GAServiceManager;

final class AnalyticsPrefChangeListener implements Preference.OnPreferenceChangeListener {
    AnalyticsPrefChangeListener() {
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue must be a Boolean, because a null value fails on unboxing. Disabling logs and
        // dispatches its event before opting out, while enabling logs only after opting back in.
        // Returning true lets the preference store the new value.
        boolean enabled = (Boolean) newValue;
        boolean optedOut = !enabled;
        if (optedOut) {
            Analytics.trackEvent("Analytics", "Disabled in Prefs");
            GAServiceManager.getInstance().dispatch();
        }
        AnalyticsTracker.getInstance().setOptOut(optedOut);
        if (enabled) {
            Analytics.trackEvent("Analytics", "Enabled in Prefs");
        }
        return true;
    }
}
