/*
 * Logs enabling or disabling analytics from the preferences and requests a dispatch right after
 * the disable event. It always accepts the new value.
 */
package com.mivorio.dev220552.app305530;

import android.preference.Preference;

import com.google.analytics.tracking.android.GAServiceManager;

final class AnalyticsToggleListener implements Preference.OnPreferenceChangeListener {
    AnalyticsToggleListener() {
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // Unboxing newValue assumes a Boolean, so a null value throws before anything is logged.
        boolean analyticsOn = (Boolean) newValue;
        if (!analyticsOn) {
            Analytics.trackEvent("Analytics", "Disabled in Prefs");
            GAServiceManager.getInstance().dispatch();
        }
        // Touches the singleton holder, which loads it; the value is not used.
        EmptySingleton singleton = EmptySingletonHolder.instance;
        if (analyticsOn) {
            Analytics.trackEvent("Analytics", "Enabled in Prefs");
        }
        return true;
    }
}
