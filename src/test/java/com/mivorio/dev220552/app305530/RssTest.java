/*
 * Drives the RSS reader end to end: openNews goes through the dashboard's third row to open
 * Rss46516, which starts an RssService intent that the tests then run by hand through runService,
 * so the feed is fetched from FEEDS and stored. Results are read back through the reader's list,
 * through the entry pager of RSSClassicContentActivity, or straight from the FeedItems content
 * provider with count and column. Each helper that runs work then idles the main looper, because
 * the service's events and the views' updates only land once the queued main-thread tasks run.
 * Tests share the stored feed items and the application's queue of started services.
 */
package com.mivorio.dev220552.app305530;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInHost;

/**
 * The RSS reader as the dashboard's "News" row opens it, with the feeds of the stand-in host;
 * the test plays the system's part by running the RssService intents the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class RssTest {
    /**
     * Base URL of every feed file the tests fetch; the file names used below are relative to it.
     */
    private static final String FEEDS = "http://localhost:8765/rss/";

    @Before
    public void startHost() throws Exception {
        // Runs before each test so that fetches from FEEDS get an answer.
        StandInHost.start();
    }

    @Test
    public void newsRowOpensTheFeedsEntries() {
        Rss46516 news = openNews();
        // peek leaves the intent queued, so runNextService below can still take it and run it.
        Intent fetch = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals(FEEDS + "feed.xml", fetch.getStringExtra("URL"));
        // A nonzero CHANNEL_ID means the reader has a channel to store the fetched entries under.
        assertTrue(fetch.getLongExtra("CHANNEL_ID", 0) != 0);
        runNextService();

        ListView list = news.getFeedListView();
        assertEquals(4, list.getCount()); // the refresh header, then the entries, newest first
        View first = row(list, 1);
        assertEquals("Harbour fair & festival this weekend\u2026", text(first, R.id.rss_entry_title));
        assertEquals("2026-12-11 09:30", text(first, R.id.rss_entry_date));
        // The '.' between "music" and "and" matches any one character, so a space or a line break
        // taken from the summary's HTML both pass.
        assertTrue(text(first, R.id.rss_entry_summary).matches("Boats, music.and food on the quay from Saturday."));
        assertEquals("2026-12-09 06:00", text(row(list, 3), R.id.rss_entry_date));
        // Thumbnails: media:thumbnail, the first image of the HTML, none
        ImageView thumbnail = (ImageView) first.findViewById(R.id.rss_entry_thumbnail);
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.rss_entry_thumbnail).getVisibility());
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.rss_entry_thumbnail).getVisibility());
        // Polls up to 100 times at 50 ms, about five seconds, because the image loads off the main
        // thread and the drawable is only set when the main looper runs the posted result.
        for (int i = 0; i < 100 && thumbnail.getDrawable() == null; i++) {
            sleep(50);
            idle();
        }
        assertNotNull(thumbnail.getDrawable());
    }

    @Test
    public void pullAndMenuFetchAgainWithTheSpinnerOnMeanwhile() {
        Rss46516 news = openNews();
        // get removes the intent without running it, so the list holds only its header row until
        // the pull starts a second fetch.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); // left unrun
        ListView list = news.getFeedListView();
        assertEquals(1, list.getCount());

        View pullView = news.findViewById(R.id.pull_refresh_list);
        long t = SystemClock.uptimeMillis();
        // A drag 250 pixels down from near the top of the list, then a release, which the
        // pull-to-refresh view takes as a request to refresh.
        pullView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 150, 0));
        pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 300, 0));
        pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 300, 0));
        // The spinner is found by searching the list's visible views for the loading text (see
        // shows).
        assertTrue(shows(list, "Loading\u2026"));
        runNextService();
        assertFalse("FEED_PROCESSED turns the spinner off", shows(list, "Loading\u2026"));
        assertEquals("the fetched entries appear", 4, list.getCount());

        shadowOf(news).clickMenuItem(R.id.menu_refresh);
        Intent fetch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Runs the service without idling, so the tasks it queues on the main looper can be
        // stepped through one at a time below.
        Robolectric.buildIntentService(RssService.class, fetch).create().get().onHandleIntent(fetch);
        boolean spinning = false;
        // Steps one task at a time, up to 100, and records whether the loading text showed after
        // any step. A full idle would run both the starting and the processed events, so the
        // spinner would be turned on and off before it could be seen.
        for (int i = 0; i < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            spinning |= shows(list, "Loading\u2026");
        }
        assertTrue("FEED_STARTING turns the spinner on", spinning);
        // Once the queue is drained, the processed event has hidden the spinner again.
        assertFalse(shows(list, "Loading\u2026"));

        // Once fetched, the screen opens on what it has
        Robolectric.buildActivity(Rss46516.class).setup();
        // A second opening of the reader starts no fetch, since its channel already has entries.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void tapOpensTheEntryWhichSwipesToTheNextAndPrevious() {
        Rss46516 news = openNews();
        runNextService();
        ListView list = news.getFeedListView();
        // Position 2 is the second entry, because position 0 is the refresh header; the start is
        // only recorded, so the entry screen is built from that intent by hand.
        list.performItemClick(row(list, 2), 2, list.getItemIdAtPosition(2));
        Intent open = shadowOf(news).getNextStartedActivity();
        assertEquals(RSSClassicContentActivity.class.getName(), open.getComponent().getClassName());
        RSSClassicContentActivity entry = Robolectric.buildActivity(RSSClassicContentActivity.class, open).setup().get();
        idle();
        ViewPager pager = (ViewPager) entry.findViewById(R.id.rss_entry_pager);
        // The pager holds only the entries, without the header, so list position 2 opens as page
        // 1.
        assertEquals(1, pager.getCurrentItem());
        View page = page(pager, 1);
        assertEquals("New cycle lanes on the river road", text(page, R.id.rss_entry_title));
        assertEquals("2026-12-10 16:05", text(page, R.id.rss_entry_date));
        // The entry's HTML is read back from the shadow's record of the last loadDataWithBaseURL
        // call.
        String html = shadowOf((WebView) page.findViewById(R.id.rss_entry_content)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("from the bridge to the station"));

        // Direction -1 drags leftwards to the next page, here index 2, the oldest entry; two drags
        // back end at index 0, the newest.
        swipe(pager, -1);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("A mild week ahead", text(page(pager, 2), R.id.rss_entry_title));
        swipe(pager, 1);
        swipe(pager, 1);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Harbour fair & festival this weekend\u2026", text(page(pager, 0), R.id.rss_entry_title));

        shadowOf(entry).clickMenuItem(android.R.id.home);
        assertEquals(Rss46516.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void longPressSharesTheEntrysLink() {
        Rss46516 news = openNews();
        runNextService();
        ListView list = news.getFeedListView();
        // Position 0 is the header: the listener still reports the long press as handled, yet
        // starts nothing.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0));
        assertNull("the header has nothing to share", shadowOf(news).getNextStartedActivity());

        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 2), 2, list.getItemIdAtPosition(2));
        Intent chooser = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // startsWith allows the shared text to carry more after the link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://localhost:8765/news/lanes.html"));
    }

    @Test
    public void unknownHostAndBrokenFeedShowTheirMessagesAndKeepTheEntries() {
        Rss46516 news = openNews();
        // The initial fetch is taken and run directly; the copies made with new Intent(fetch)
        // below keep its CHANNEL_ID and replace only the URL.
        Intent fetch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        runService(fetch);
        assertEquals(4, news.getFeedListView().getCount());

        // A name no resolver is asked about: the label is longer than DNS allows
        runService(new Intent(fetch).putExtra("URL", "http://" + "x".repeat(64) + ".invalid/feed.xml"));
        // Each failure is reported by a toast, so reading the latest toast right after each run
        // ties the message to that run.
        assertEquals(news.getString(R.string.unable_to_resolve_host), ShadowToast.getTextOfLatestToast());
        runService(new Intent(fetch).putExtra("URL", FEEDS + "broken.xml"));
        assertEquals(news.getString(R.string.error_parsing_xml), ShadowToast.getTextOfLatestToast());
        // Three stored entries match the four list rows seen earlier (header plus three), so
        // neither failed fetch removed any.
        assertEquals(3, count(fetch.getLongExtra("CHANNEL_ID", 0)));
    }

    @Test
    public void rssAtomAndRdfFeedsEachGiveTheirEntries() {
        // Channel 7 is separate from the reader's own channel, and REMOVE_ITEMS_NOT_IN_FEED makes
        // each fetch drop stored entries that the new feed lacks.
        Intent fetch = new Intent(RuntimeEnvironment.getApplication(), RssService.class).putExtra("CHANNEL_ID", 7L)
                .putExtra("REMOVE_ITEMS_NOT_IN_FEED", true);
        runService(new Intent(fetch).putExtra("URL", FEEDS + "atom.xml"));
        assertEquals(3, count(7));
        assertEquals("http://localhost:8765/news/market.html", column(7, "Market moves to the square", "link"));
        assertEquals("https://localhost:8765/news/pool.html", column(7, "Pool reopens", "link"));
        assertEquals(FEEDS + "thumb-orange.png", column(7, "Pool reopens", "thumb"));
        // Publication dates are stored as text in the form yyyy-MM-dd HH:mm:ss.SSS, whatever form
        // the feed itself uses.
        assertEquals("2026-12-10 11:00:00.000", column(7, "Pool reopens", "pubdate"));
        assertEquals("2026-12-09 09:15:00.000", column(7, "Road works on the hill", "pubdate"));

        runService(new Intent(fetch).putExtra("URL", FEEDS + "rdf.xml"));
        // The three Atom entries are gone and only the RDF feed's two remain.
        assertEquals("entries no longer in the feed are removed", 2, count(7));
        assertEquals("http://localhost:8765/news/choir.html", column(7, "Choir concert on Sunday", "link"));
        assertEquals("2026-12-08 18:00:00.000", column(7, "Choir concert on Sunday", "pubdate"));

        runService(new Intent(fetch).putExtra("URL", FEEDS + "feed.xml"));
        runService(new Intent(fetch).putExtra("URL", FEEDS + "feed.xml"));
        // Two fetches of the same feed leave three rows, not six, so a repeated fetch updates the
        // existing rows rather than adding duplicates.
        assertEquals("a fetch again updates its entries", 3, count(7));
        assertEquals(FEEDS + "thumb-blue.png", column(7, "Harbour fair & festival this weekend\u2026", "thumb"));
        assertEquals(FEEDS + "thumb-green.png", column(7, "New cycle lanes on the river road", "thumb"));
    }

    @Test
    public void aRelativeOrFileUrlIsNotReachable() {
        // Neither a relative path nor a file: URL counts as reachable.
        assertFalse(NetworkUtils.isUrlReachable("rss/feed.xml"));
        assertFalse(NetworkUtils.isUrlReachable("file:///tmp/"));
    }

    private static Rss46516 openNews() {
        Activity dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        ListView rows = (ListView) dashboard.findViewById(android.R.id.list);
        // Row 2 of the dashboard opens the reader; its position is also passed as the row id.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        // Lets any tasks that the click posts run before the recorded start is read.
        idle();
        Intent open = shadowOf(dashboard).getNextStartedActivity();
        Rss46516 news = Robolectric.buildActivity(Rss46516.class, open).setup().get();
        // Lets the reader's startup work, such as starting the first fetch, finish before the test
        // uses it.
        idle();
        return news;
    }

    private static void runNextService() {
        // Takes and removes the next started service intent; if none was started, runService gets
        // null.
        runService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    private static void runService(Intent intent) {
        // onHandleIntent is called on the test thread, so the fetch finishes before idle delivers
        // the service's events to the reader.
        Robolectric.buildIntentService(RssService.class, intent).create().get().onHandleIntent(intent);
        idle();
    }

    private static void sleep(long millis) {
        try {
            // A real sleep gives the image-loading thread time to work between idles.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt turns into a test failure instead of being swallowed.
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        // Runs the tasks queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int count(long channel) {
        // try-with-resources closes the cursor once its row count is read.
        try (Cursor cursor = FeedItems.entries(RuntimeEnvironment.getApplication().getContentResolver(), channel)) {
            return cursor.getCount();
        }
    }

    private static String column(long channel, String title, String name) {
        // Selects the row by channel and title and returns one named column of the first match; it
        // fails, naming the title, if there is no match.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(FeedItems.CONTENT_URI, null,
                "channel_id = ? AND title = ?", new String[] {String.valueOf(channel), title}, null)) {
            assertTrue(title, cursor.moveToFirst());
            return cursor.getString(cursor.getColumnIndexOrThrow(name));
        }
    }

    private static View row(ListView list, int position) {
        // Children exist only for laid-out rows and are indexed from the first visible one, so a
        // row that is off screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static View page(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // ViewPager places page n at left n × width, for example page 2 at 960 when the width
            // is 480, while child order need not follow page order.
            if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page at " + position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static boolean shows(View view, String text) {
        // A hidden view hides its whole subtree, so the search stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // contentEquals compares the characters, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // Searches the children depth-first and stops at the first match.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Drags across most of the pager: direction -1 to the next page, 1 to the previous one. */
    private static void swipe(ViewPager pager, int direction) {
        // For direction -1 and width 480, from = 240 + 192 = 432; four moves of 96 pixels each
        // then end the drag at 48, four fifths of the width to the left.
        int from = pager.getWidth() / 2 - direction * pager.getWidth() * 2 / 5;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 100, 0));
        for (int step = 1; step <= 4; step++) {
            float x = from + direction * pager.getWidth() * 4 / 5f * step / 4;
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 100, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, from + direction * pager.getWidth() * 4 / 5f, 100, 0));
        // Twenty rounds of 10 ms with idling give the pager's settle scroll time to reach the new
        // page.
        for (int i = 0; i < 20; i++) {
            SystemClock.sleep(10);
            idle();
        }
    }
}
