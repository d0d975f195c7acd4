/*
 * Checks the app's shell around its sections: the dashboard list built before each test, the about
 * screen it opens, the action bar's home button and list navigation, the share item, the
 * interstitial gate in AdManager2 and the analytics hits. Activity starts are only recorded by the
 * shadows, so a test reads the next started intent and, where it needs the next screen, builds
 * that activity from the intent itself. Analytics hits are cleared before each test because the
 * tracker is reached statically. The interstitial test swaps AdManager2's static fields by
 * reflection, so that state is not reset by startDashboard.
 */
package com.mivorio.dev220552.app305530;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.google.analytics.tracking.android.EasyTracker;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** The dashboard, the about screen, the action bar's navigation, the interstitial gate and analytics. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * Built afresh by startDashboard before each test.
     */
    private Dashboard_000 dashboard;

    @Before
    public void startDashboard() {
        // Cleared before the dashboard is built, so its own screen view is among the hits the
        // analytics test reads.
        EasyTracker.getTracker().hits.clear();
        dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
    }

    private ListView rows() {
        ListView list = dashboard.getListView();
        // Measuring and laying out at 480 by 800 makes the list create its row views, so
        // getChildAt returns rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    private void clickRow(int position) {
        ListView list = rows();
        // The row's position is also passed as its id.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void dashboardShowsTheAppNameAndOneRowPerSectionWithItsIcon() throws Exception {
        assertEquals("Radio & Podcast", dashboard.getSupportActionBar().getTitle());
        ListView list = rows();
        String[] titles = dashboard.getResources().getStringArray(R.array.activity_000_titles);
        assertEquals(4, list.getAdapter().getCount());
        // Loops over titles.length, so a longer titles array than shown rows would fail on a null
        // child.
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(R.id.dashboard_title)).getText());
        }
        assertEquals("Live streams and tracks",
                ((TextView) list.getChildAt(0).findViewById(R.id.dashboard_subtitle)).getText());
        // The about row has no subtitle, so its subtitle view is hidden.
        assertEquals(android.view.View.GONE, list.getChildAt(3).findViewById(R.id.dashboard_subtitle).getVisibility());
        // Icons arrive from the loader thread through the main looper.
        ImageView icon = list.getChildAt(2).findViewById(R.id.dashboard_thumbnail);
        // Polls up to 100 times at 20 ms, about two seconds, idling the main looper after each
        // wait.
        for (int i = 0; i < 100 && icon.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(icon.getDrawable());
        assertNull(icon.getTag());
    }

    @Test
    public void aboutRowOpensTheAboutScreenAndAMissingSectionOpensNothing() {
        clickRow(3);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(About30392.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Cleared so the assertNull below sees only what launchActivityByName started.
        shadowOf(dashboard).clearNextStartedActivities();
        // A class name that is not in the app (ActivityLauncher's ClassNotFound path) launches nothing.
        ActivityLauncher.launchActivityByName(dashboard, "NoSuchSection", "Nothing");
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void shareItemCarriesTheAppsShareIntent() throws Exception {
        // Builds the options menu directly so the share item's creation can be checked without a
        // real window.
        android.view.Menu menu = new com.android.internal.view.menu.MenuBuilder(dashboard);
        assertTrue(dashboard.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
        assertNotNull(menu.findItem(R.id.share));
        // Reads, by reflection, the intent held by the chooser model for share_history.xml, the
        // history file the share item's provider uses.
        Class<?> model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
        Method get = model.getMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Method getIntent = model.getMethod("getIntent");
        getIntent.setAccessible(true);
        Intent share = (Intent) getIntent.invoke(get.invoke(null, dashboard, "share_history.xml"));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text ends with a store details path carrying the app's package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.mivorio.dev220552.app305530"));
    }

    private About30392 openAbout() {
        clickRow(3);
        // Builds the about screen from the intent the about row's click recorded.
        return Robolectric.buildActivity(About30392.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aboutLinkOpensItsUrl() {
        About30392 about = openAbout();
        about.findViewById(R.id.about_rate_link).performClick();
        Intent view = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=com.mivorio.dev220552.app305530", view.getDataString());
    }

    @Test
    public void homeGoesBackToTheDashboardAndTheListNavigationHoldsTheSections() {
        About30392 about = openAbout();
        ActionBar bar = about.getSupportActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
        assertEquals(4, bar.getNavigationItemCount());
        // Index 3 is the about section, matching its dashboard row.
        assertEquals(3, bar.getSelectedNavigationIndex());
        // Picking another section in the list opens it.
        bar.setSelectedNavigationItem(2);
        // Measuring, laying out and idling let the navigation selection be delivered, which starts
        // the chosen section.
        about.getWindow().getDecorView().measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        about.getWindow().getDecorView().layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Rss46516.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        // Home is handled and returns true, then starts the dashboard with CLEAR_TOP.
        assertTrue(about.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        Intent home = shadowOf(about).getNextStartedActivity();
        assertEquals(Dashboard_000.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** An interstitial network whose readiness the test sets. */
    static final class FakeInterstitial extends InterstitialHelperBase {
        boolean ready;
        Runnable shownWith;

        @Override boolean isReady() { return ready; }
        /**
         * Returns true to report the ad as shown, without running onClosed.
         */
        @Override boolean showNetworkAd(Activity activity, Runnable onClosed) { shownWith = onClosed; return true; }
        @Override boolean initializeNetwork(Activity activity) { return true; }
    }

    /**
     * Writes AdManager2's private static fields so the gate uses this ad, with
     * interstitialInitialized already true.
     */
    private FakeInterstitial installInterstitial(boolean ready) throws Exception {
        FakeInterstitial ad = new FakeInterstitial();
        ad.ready = ready;
        Field current = AdManager2.class.getDeclaredField("currentInterstitial");
        current.setAccessible(true);
        current.set(null, ad);
        Field initialized = AdManager2.class.getDeclaredField("interstitialInitialized");
        initialized.setAccessible(true);
        initialized.set(null, true);
        return ad;
    }

    @Test
    public void interstitialGateRunsTheLaunchAtOnceOrHandsItToAReadyAd() throws Exception {
        // The same preferences the gate keeps its event count and expiry in.
        SharedPreferences prefs = dashboard.getSharedPreferences(InterstitialHelperBase.PREFERENCES, Context.MODE_PRIVATE);
        final int[] runs = {0};
        // The counter is held in an array so the lambda can change it.
        Runnable launch = () -> runs[0]++;

        // With the real network (the AdMob stand-in never fills), a launch runs at once.
        assertFalse(AdManager2.showInterstitialAd(dashboard, launch));
        assertEquals(1, runs[0]);

        // A ready ad still waits while events remain: each launch spends one and runs at once.
        FakeInterstitial ad = installInterstitial(true);
        // One event left and no expiry stored.
        prefs.edit().putInt("interstitialAdEventCount", 1).remove("interstitialAdExpiration").commit();
        assertFalse(AdManager2.showInterstitialAd(dashboard, launch));
        assertEquals(2, runs[0]);
        // The launch spent the last event, taking the count from 1 to 0.
        assertEquals(0, prefs.getInt("interstitialAdEventCount", -1));

        // No events left: the launch goes to the ad, the next ad waits 15 minutes and the count is re-armed.
        assertTrue(AdManager2.showInterstitialAd(dashboard, launch));
        assertEquals(2, runs[0]);
        assertEquals(launch, ad.shownWith);
        long expiry = prefs.getLong("interstitialAdExpiration", -1);
        // 890000 ms is ten seconds under the 900000 ms of 15 minutes, leaving slack for the time
        // the test takes.
        assertTrue(expiry > System.currentTimeMillis() + 890000L);
        assertEquals(InterstitialHelperBase.EVENTS_BETWEEN_ADS, prefs.getInt("interstitialAdEventCount", -1));

        // Within those 15 minutes a launch runs at once even with an ad ready.
        prefs.edit().putInt("interstitialAdEventCount", 0).commit();
        // Reset so that a new hand-off to the ad can be detected.
        ad.shownWith = null;
        assertFalse(AdManager2.showInterstitialAd(dashboard, launch));
        assertEquals(3, runs[0]);
        assertNull(ad.shownWith);
        // Ends with a not-ready ad installed and a switch to the next network, since these static
        // fields are not reset between tests.
        installInterstitial(false).ready = false;
        AdManager2.selectNextInterstitialNetwork();
    }

    @Test
    public void analyticsRecordsScreenViewsAndEvents() {
        // Building the dashboard already recorded its screen view.
        assertTrue(EasyTracker.getTracker().hits.contains("view:" + Dashboard_000.class.getName()));
        Analytics.trackEvent("Radio", "Play");
        Analytics.sendEvent("Podcast", "Download", "Episode 1");
        // Hits read category/action/label/value; trackEvent gives no label or value, so both
        // appear as null.
        assertTrue(EasyTracker.getTracker().hits.contains("event:Radio/Play/null/null"));
        assertTrue(EasyTracker.getTracker().hits.contains("event:Podcast/Download/Episode 1/null"));
    }
}
