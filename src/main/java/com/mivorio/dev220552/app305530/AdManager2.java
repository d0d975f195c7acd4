/*
 * Static coordinator that shows banner and interstitial ads and relays activity lifecycle events
 * to the banner and fallback helpers. Each banner request logs an analytics event. Interstitials
 * are limited by an expiration timestamp and an event countdown, both kept in a private
 * SharedPreferences file. The selected network is swapped after repeated not-ready results or a
 * failed initialization. All state is static and shared across activities, so the lifecycle
 * callbacks must keep the tracked activity and the initialized flag current.
 */
package com.mivorio.dev220552.app305530;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.ViewGroup;

public final class AdManager2 {
	private static BannerAdManager bannerManager = new BannerAdManager();
	private static AdFallbackManager activityTracker = new AdFallbackManager();
	private static InterstitialNetworkSelector interstitialFactory = new InterstitialNetworkSelector();
	/**
	 * Network used for interstitials. It holds whatever selectNetwork last returned, so every use
	 * checks it for null.
	 */
	private static InterstitialHelperBase currentInterstitial;
	/**
	 * Activity whose lifecycle the interstitial follows; cleared when that activity is destroyed.
	 */
	private static Activity activity;
	/**
	 * True only after initializeNetwork succeeded for currentInterstitial; cleared on each network
	 * switch and at the start of each initialization attempt.
	 */
	private static boolean interstitialInitialized;
	private static AdInitializer initializer = new AdInitializer();
	/**
	 * Consecutive isReady() failures for the current network; reset on a successful show and on a
	 * network switch.
	 */
	private static int notReadyCount;
	
	static void setUp() {
		interstitialFactory.resetSelection();
		initializer.initializeAdNetworks();
		bannerManager.initialize();
		activityTracker.clearNetworks();
	}
	
	static boolean isEnabled() {
		return true;
	}
	
	public static boolean showBanner(Activity activity) {
		boolean success = false;
		AdNetwork banner = getBannerAd();
		if (banner != null) {
			success = banner.show(activity);
		}
		return success;
	}
	
	public static boolean showBannerInContainer(Activity activity, ViewGroup container) {
		bannerManager.setRefreshEnabled(false);
		AdContainer container2 = AdContainer.NONE;
		bannerManager.setRefreshEnabled(false);
		boolean success = false;
		AdNetwork banner = getBannerAd();
		if (banner != null) {
			success = banner.showIn(activity, container, container2);
		}
		return success;
	}
	
	/**
	 * Unlike showBannerInContainer, the caller chooses the container kind and whether the banner
	 * manager refreshes.
	 */
	public static boolean showBannerWithSize(Activity activity, ViewGroup container, AdContainer container2, boolean refreshEnabled) {
		bannerManager.setRefreshEnabled(refreshEnabled);
		boolean success = false;
		AdNetwork banner = getBannerAd();
		if (banner != null) {
			success = banner.showIn(activity, container, container2);
		}
		return success;
	}
	
	/**
	 * The opportunity event is sent even when the banner manager has no banner, so callers still
	 * null-check the result.
	 */
	private static AdNetwork getBannerAd() {
		AdNetwork network = bannerManager.getCurrentBanner();
		AnalyticsTracker.getInstance().sendEvent("Banner Ad Opportunity", "com.mivorio.dev220552.app305530", "User", null);
		return network;
	}
	
	/**
	 * Shows an ad only when the stored expiration has passed and the event countdown is at zero;
	 * otherwise the countdown is decremented. The runnable runs here whenever no ad was shown, and
	 * is handed to the network when one is.
	 */
	public static boolean showInterstitialAd(Activity activity, Runnable runnable) {
		boolean success = false;
		
		if (currentInterstitial == null || !interstitialInitialized) {
			Log.w("AdManager", "showInterstitialAd called without any ad network selected, calling initializeInterstitial() to select one and initialize it...");
			initializeInterstitial(activity);
		}
		
		if (currentInterstitial != null && interstitialInitialized) {
			boolean enoughTime = false;
			boolean enoughEvents = false;
			
			SharedPreferences preferences = activity.getSharedPreferences("com.mivorio.dev220552.app305530.interstitial", Context.MODE_PRIVATE);
			// A missing key yields -1, so a first call always passes the time check.
			long timestamp = preferences.getLong("interstitialAdExpiration", -1);
			
			// Make sure it's time to show another interstitial.
			if (System.currentTimeMillis() > timestamp) {
				enoughTime = true;
			}
			
			if (enoughTime) {
				int count;
				
				// Query for our custom event counting preference
				if (preferences != null) {
					count = preferences.getInt("interstitialAdEventCount", -1);
					if (count == -1) {
						// Not in preferences, fallback to InterstitialHelperBase
						count = InterstitialHelperBase.getEventCount(activity);
					}
				} else {
					count = 0;
				}
			
				// Example: a stored count of 2 becomes 1 and no ad is shown; only a call that
				// finds 0 or less goes on.
				if (count > 0) {
					count--;
					InterstitialHelperBase.setEventCount(activity, count);
				} else {
					enoughEvents = true;
				}
			}
			
			if (enoughEvents && enoughTime) {
				if (currentInterstitial.isReady()) {
					notReadyCount = 0;
					// Push the expiration time forward before showing the ad.
					SharedPreferences.Editor editor = activity.getSharedPreferences("com.mivorio.dev220552.app305530.interstitial", Context.MODE_PRIVATE).edit();
					// The next show is allowed 900000 ms (15 minutes) later, and it is stored
					// before showing, so a show that fails still starts the wait.
					long expirationTime = System.currentTimeMillis() + 900000L;
					editor.putLong("interstitialAdExpiration", expirationTime);
					editor.apply();
					InterstitialHelperBase.getEventCount(activity);
					
					success = currentInterstitial.showNetworkAd(activity, runnable);
					// The network now takes care of running the runnable.
					runnable = null;
				} else {
					// The switch happens on the fourth not-ready result in a row, since the count
					// must exceed 3.
					notReadyCount++;
					// If we've tried talking to the interstitial network lots of times and they just won't respond,
					// we need to dump 'em...
					if (notReadyCount > 3) {
						Log.w("AdManager", "Too many not readies in a row, switching to another ad network.");
						selectNextInterstitialNetwork();
					}
				}
			}
		}
		
		// If no ad was shown, run the runnable now.
		if (!success && runnable != null) {
			runnable.run();
		}
		
		return success;
	}
	
	/**
	 * The new network has not been initialized yet, so the flag and the not-ready count start
	 * over.
	 */
	static void selectNextInterstitialNetwork() {
		notReadyCount = 0;
		interstitialInitialized = false;
		currentInterstitial = interstitialFactory.selectNetwork();
	}
	
	static void onActivityCreated(Activity activity) {
		AdManager2.activity = activity;
		initializeInterstitial(activity);
	}
	
	static void onActivityStarted(Activity activity) {
		activityTracker.inspectNetworks();
		bannerManager.resume();
		
		// If we haven't set the activity yet, or if the new activity doesn't match the last one we set, set it now
		if (activity != AdManager2.activity || !interstitialInitialized) {
			AdManager2.activity = activity;
			initializeInterstitial(activity);
		}
		
		if (activity != AdManager2.activity && !interstitialInitialized) {
			AdManager2.activity = activity;
			initializeInterstitial(activity);
		}
		
		if (AdManager2.activity == activity && currentInterstitial != null) {
			// Audio paused in onActivityPaused is resumed only for the tracked activity.
			if (InterstitialHelperBase.audioPlaying) {
				InterstitialHelperBase.resumeAudio(activity);
			}
		}
	}
	
	static void onActivityPaused(Activity activity) {
		activityTracker.validateNetworks();
		bannerManager.pause();
		if (AdManager2.activity == activity && currentInterstitial != null) {
			InterstitialHelperBase.pauseAudio(activity);
		}
	}
	
	static void onActivityResumed(Activity activity) {
		activityTracker.onActivityCreate(activity);
		bannerManager.onActivityResumed(activity);
		if (AdManager2.activity == activity && currentInterstitial != null) {
		}
	}
	
	static void onActivityStopped(Activity activity) {
		activityTracker.onActivityResume(activity);
		bannerManager.onActivityStopped(activity);
		if (AdManager2.activity == activity && currentInterstitial != null) {
		}
	}
	
	static void onActivityDestroyed(Activity activity) {
		activityTracker.onActivityPause(activity);
		bannerManager.onActivityDestroyed(activity);
		
		// The tracked activity is going away, so let the network know and forget the activity.
		if (AdManager2.activity == activity) {
			if (currentInterstitial != null) {
				currentInterstitial.onActivityDestroyed(activity);
			}
			AdManager2.activity = null;
		}
	}
	
	static void onActivitySaveInstanceState(Activity activity) {
		if (AdManager2.activity == activity && currentInterstitial != null) {
		}
	}
	
	/**
	 * Selects a network if none is set, then initializes it only when the next allowed show is
	 * less than 300000 ms (5 minutes) away or already past. Example: expiration at now + 600000 ms
	 * gives a difference of 600000, so nothing is initialized and showInterstitialAd will call
	 * here again. A failed init gets one retry on the next network.
	 */
	private static void initializeInterstitial(Activity activity) {
		interstitialInitialized = false;
		
		if (currentInterstitial == null) {
			Log.w("AdManager", "initializeInterstitial called without any ad network selected, calling selectNextInterstitialNetwork()...");
			selectNextInterstitialNetwork();
		}
		
		if (currentInterstitial != null) {
			// Check preference to see if it's time to initialize
			boolean preferInitialize = false;
			
			// Query for pre-init preference.
			SharedPreferences preferences = activity.getSharedPreferences(
					"com.mivorio.dev220552.app305530.interstitial", Context.MODE_PRIVATE);
			long timestamp = preferences.getLong("interstitialAdExpiration", -1);
			// A missing timestamp (-1) gives a negative difference, so initialization is
			// preferred.
			if (timestamp - System.currentTimeMillis() < 300000L) {
				// It is now time to prefer initializing the network
				preferInitialize = true;
			}
			
			if (preferInitialize) {
				boolean success = currentInterstitial.initializeNetwork(activity);
				if (!success) {
					Log.w("AdManager", "Initialize failed, calling selectNextInterstitialNetwork");
					selectNextInterstitialNetwork();
					if (currentInterstitial != null) {
						success = currentInterstitial.initializeNetwork(activity);
					}
				}
				
				interstitialInitialized = success;
			}
		}
	}
}
