/*
 * Forwards analytics calls to up to three trackers, each gated by its own flag: the EasyTracker
 * library, AnalyticsTracker, and a holder-based singleton. With the flags as set, only the
 * EasyTracker calls run. It also stores the user's choice under the enable_analytics key in the
 * default shared preferences. It adds the analytics preference screen when any tracker is on.
 */
package com.mivorio.dev220552.app305530;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.google.analytics.tracking.android.EasyTracker;

public final class Analytics {
	/**
	 * These switches are set here, and no method in this class changes them.
	 */
	private static boolean easyTrackerEnabled = true;
	private static boolean customTrackerEnabled = false;
	private static boolean extraTrackerEnabled = false;
	
	static void setContext(Context context) {
		if (easyTrackerEnabled) {
			EasyTracker.getInstance().setContext(context);
		}
		if (customTrackerEnabled) {
			AnalyticsTracker.getInstance().initialize(context);
		}
		if (extraTrackerEnabled) {
			EmptySingleton tracker = EmptySingletonHolder.instance;
		}
	}
	
	static void sendCustomEvent(String category, String action, String label) {
		if (customTrackerEnabled) {
			AnalyticsTracker.getInstance();
			// Events are dropped once the user has opted out through AnalyticsTracker.
			if (!AnalyticsTracker.isOptedOut()) {
				AnalyticsTracker.getInstance().sendEvent(category, action, label, null);
			}
		}
	}
	
	static void sendEvent(String category, String action, String label) {
		if (easyTrackerEnabled) {
			EasyTracker.getInstance();
			EasyTracker.getTracker().sendEvent(category, action, label, null);
		}
	}
	
	/**
	 * Sends to EasyTracker and AnalyticsTracker with no label; each is skipped if its flag is off.
	 */
	static void trackEvent(String category, String action) {
		sendEvent(category, action, null);
		sendCustomEvent(category, action, null);
		flushExtra();
	}
	
	static void trackScreen(String name) {
		if (easyTrackerEnabled) {
			EasyTracker.getInstance();
			EasyTracker.getTracker().sendView(name);
		}
	}
	
	static boolean isAnyTrackingEnabled() {
		return easyTrackerEnabled || customTrackerEnabled || extraTrackerEnabled;
	}
	
	static void onActivityStart(Activity activity, String activityName) {
		if (easyTrackerEnabled) {
			EasyTracker.getInstance().activityStart(activity);
		}
		if (customTrackerEnabled) {
			AnalyticsTracker.getInstance().trackScreen(activityName);
		}
		if (extraTrackerEnabled) {
			EmptySingleton tracker = EmptySingletonHolder.instance;
		}
	}
	
	static void onActivityStop(Activity activity) {
		if (easyTrackerEnabled) {
			EasyTracker.getInstance().activityStop(activity);
		}
		if (customTrackerEnabled) {
			AnalyticsTracker.getInstance().sendPing();
		}
		if (extraTrackerEnabled) {
			EmptySingleton tracker = EmptySingletonHolder.instance;
		}
	}
	
	static void setUserId(String userId) {
		if (customTrackerEnabled) {
			AnalyticsTracker.getInstance().sendScreenView(userId);
		}
	}
	
	static void flushPending() {
		if (extraTrackerEnabled) {
			EmptySingleton tracker = EmptySingletonHolder.instance;
		}
	}
	
	static void flushExtra() {
		if (extraTrackerEnabled) {
			EmptySingleton tracker = EmptySingletonHolder.instance;
		}
	}
	
	/******************************************************************
	 * Helper Methods
	 ******************************************************************/
	
	static void addPreferences(SherlockPreferenceActivity activity) {
		// The screen is added only when some tracker is on. The listener attached to the checkbox
		// depends on which tracker is on, and AnalyticsTracker wins over the extra tracker.
		if (isAnyTrackingEnabled()) {
			activity.addPreferencesFromResource(R.xml.analytics_prefs);
			
			CheckBoxPreference enableAnalytics = (CheckBoxPreference) activity.findPreference("enable_analytics");
			if (enableAnalytics != null) {
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
				if (preferences != null) {
					AnalyticsOptOutSync sync = new AnalyticsOptOutSync(preferences, enableAnalytics);
					if (customTrackerEnabled) {
						// AnalyticsTracker receives the sync object for its opt-out callback, and
						// checkbox changes go to AnalyticsPrefChangeListener.
						AnalyticsTracker.getInstance().requestOptOutCallback(sync);
						enableAnalytics.setOnPreferenceChangeListener(new AnalyticsPrefChangeListener());
					} else if (extraTrackerEnabled) {
						EmptySingleton tracker = EmptySingletonHolder.instance;
						enableAnalytics.setOnPreferenceChangeListener(new AnalyticsToggleListener());
					}
				}
			}
		}
	}
	
	/**
	 * Returns whether or not analytics is enabled based the user's preferences.
	 * 
	 * @param context used to access the user's preferences. Will only be used
	 * until the end of this method invocation.
	 * 
	 * @return whether or not analytics is enabled based the user's preferences.
	 */
	static boolean isAnalyticsEnabled(Context context) {
		// A null context gives false, even though a missing preference counts as enabled.
		boolean enableAnalytics = false;
		if (context != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			if (prefs != null) {
				// An absent key defaults to true, so tracking is on until the user turns it off.
				enableAnalytics = prefs.getBoolean("enable_analytics", true);
			}
		}
		return enableAnalytics;
	}
	
	/**
	 * Modifies the user's preference for whether or not to track analytics.
	 * 
	 * @param context used to access the user's shared preferences. Will only be
	 * used until the end of this method invocation.
	 * 
	 * @param enabled whether or not analytics tracking should be enabled in the
	 * future.
	 */
	static void setAnalyticsEnabled(Context context, boolean enabled) {
		if (context != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			if (prefs != null) {
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("enable_analytics", enabled);
				// commit writes synchronously before returning.
				edit.commit();
			}
		}
	}
	
	/**
	 * Each AdMob helper goes through trackEvent with category AdMob and a fixed action name.
	 */
	static void trackAdMobReceived() {
		trackEvent("AdMob", "Received");
	}
	
	static void trackAdMobFailed() {
		trackEvent("AdMob", "Failed (Nothing Received)");
	}
	
	static void trackAdMobClick() {
		trackEvent("AdMob", "Clicked");
	}
}
