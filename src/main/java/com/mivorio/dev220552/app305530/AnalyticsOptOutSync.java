/*
 * Copies the Google Analytics opt-out state into the settings screen. Being opted out stores false
 * under "enable_analytics" and unchecks the checkbox; not being opted out does the reverse.
 */
package com.mivorio.dev220552.app305530;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;

import com.google.analytics.tracking.android.GoogleAnalytics;

final class AnalyticsOptOutSync implements GoogleAnalytics.AppOptOutCallback {
    final CheckBoxPreference optOutCheckBox;
    final SharedPreferences preferences;

    AnalyticsOptOutSync(SharedPreferences prefs, CheckBoxPreference checkbox) {
        preferences = prefs;
        optOutCheckBox = checkbox;
    }

    @Override
    public final void reportAppOptOut(boolean optedOut) {
        boolean enabled = !optedOut;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("enable_analytics", enabled);
        // commit writes synchronously, so the stored value is already saved before the checkbox is
        // updated.
        editor.commit();
        optOutCheckBox.setChecked(enabled);
    }
}
