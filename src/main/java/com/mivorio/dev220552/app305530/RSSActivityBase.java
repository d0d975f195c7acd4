package com.mivorio.dev220552.app305530;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * An RSS list screen: the entries that RssService stored of the feed (getFeedUrl) in FeedItems,
 * shown by RssEntryAdapter and fetched again on request. The subclass sets its content view
 * before onCreate and says which layout, list and content screen to use.
 */
public abstract class RSSActivityBase extends SherlockActivity {
    static final String FEED_STARTING = "com.mivorio.dev220552.app305530.intent.action.FEED_STARTING";
    static final String FEED_PROCESSED = "com.mivorio.dev220552.app305530.intent.action.FEED_PROCESSED";

    /** The feed's entries, newest first, as the list shows them. */
    Cursor entriesCursor;
    /** The feed's channel in FeedItems: its URL's hash, so that each feed keeps its own rows. */
    private long channelId;

    /** RssService's broadcasts for this feed turn the refresh on and off; after one, the list is read again. */
    private final BroadcastReceiver feedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every feed screen gets these two actions; a broadcast for another URL is ignored.
            if (!getFeedUrl().equals(intent.getStringExtra("URL"))) {
                return;
            }
            if (FEED_STARTING.equals(intent.getAction())) {
                onRefreshStarted();
            } else {
                // The new cursor replaces entriesCursor, which onDestroy closes.
                entriesCursor = FeedItems.entries(getContentResolver(), channelId);
                getEntryAdapter().changeCursor(entriesCursor);
                onRefreshFinished();
            }
        }
    };

    protected abstract ItemAction getItemAction();

    protected abstract void setEntryAdapter(RssEntryAdapter adapter);

    protected abstract String getFeedUrl();

    protected abstract boolean isPlainLayout();

    protected abstract boolean isMediaLayout();

    protected abstract int getEntryLayoutId();

    protected abstract ListView getFeedListView();

    protected abstract RssEntryAdapter getEntryAdapter();

    protected abstract String getFeedType();

    protected abstract void onRefreshFinished();

    protected abstract void onRefreshStarted();

    protected abstract Class<?> getContentActivityClass();

    protected abstract boolean isHomeAsUpEnabled();

    /** Where the content screen's home button leads: back to this list. */
    protected abstract Intent getHomeIntent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.setDisplayOptions(actionBar, false, isHomeAsUpEnabled());
        ActionBarHelper.setupNavigation(this, actionBar, ActionBarHelper.getSelectedNavigationIndex(this));

        // The same URL always gives the same id, so rows last across restarts; the id is the URL's
        // int hash widened to long.
        channelId = getFeedUrl().hashCode();
        entriesCursor = FeedItems.entries(getContentResolver(), channelId);
        setEntryAdapter(new RssEntryAdapter(this, entriesCursor, getEntryLayoutId()));

        IntentFilter filter = new IntentFilter(FEED_STARTING);
        filter.addAction(FEED_PROCESSED);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered from onCreate to onDestroy, so a refresh that ends while the screen is
        // stopped still updates the list.
        registerReceiver(feedReceiver, filter);
        // Unforced, it fetches only a feed that was never fetched.
        refresh(false);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(feedReceiver);
        entriesCursor.close();
        super.onDestroy();
    }

    /**
     * Has RssService fetch the feed: when forced (a pull, the menu), or else when it was never
     * fetched (RssService keeps each channel's last refresh date).
     */
    void refresh(boolean force) {
        // The refresh dates are keyed by channelId as a decimal string.
        if (force || !getSharedPreferences("com.mivorio.dev220552.app305530.RssRefreshDates", MODE_PRIVATE).contains(String.valueOf(channelId))) {
            Intent intent = new Intent(this, RssService.class);
            intent.putExtra("CHANNEL_ID", channelId);
            intent.putExtra("URL", getFeedUrl());
            intent.putExtra("MEDIA_SUPPORT", isMediaLayout());
            // Entries no longer in the feed are removed from the stored rows.
            intent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", true);
            startService(intent);
        }
    }

    /**
     * Opens entry index as getItemAction says: in the app, on the content screen, which pages
     * through the same entries.
     */
    void openEntry(int index) {
        // Any other item action opens nothing here.
        if (getItemAction() == ItemAction.OPEN_LINK_IN_APP) {
            Intent intent = new Intent(this, getContentActivityClass());
            intent.putExtra("CHANNEL_ID", channelId);
            intent.putExtra("POSITION", index);
            // Lets the content screen's home button come back to this list.
            intent.putExtra("HOME_INTENT", getHomeIntent());
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            refresh(true);
            return true;
        }
        return ActionBarHelper.handleOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
    }
}
