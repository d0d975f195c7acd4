/*
 * Shows one feed's stored entries as swipeable pages, starting at the row the list screen passed
 * in. onCreate reads the channel's entries from FeedItems and gives the cursor to
 * EntryPagerAdapter, which builds an EntryFragment per entry from a Bundle of its columns. The
 * activity owns the cursor and closes it in onDestroy. The home button opens the list screen's own
 * HOME_INTENT rather than simply finishing, so the list comes back even when this screen was not
 * opened over it.
 */
package com.mivorio.dev220552.app305530;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * An RSS entry: its title, date and content, on a page of a WebViewPager that swipes to the next
 * and previous entries of the list that opened it (CHANNEL_ID, at POSITION).
 */
public class RSSClassicContentActivity extends SherlockFragmentActivity {
    /**
     * Backs every page; opened in onCreate and closed in onDestroy, so it has to outlive the
     * adapter's use of it.
     */
    private Cursor entries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rss_classic_content);
        ActionBarHelper.setDisplayOptions(getSupportActionBar(), true, true);
        // Without CHANNEL_ID this reads channel 0's entries; the same FeedItems query the list
        // uses keeps the rows in the list's order.
        entries = FeedItems.entries(getContentResolver(), getIntent().getLongExtra("CHANNEL_ID", 0));
        WebViewPager pager = (WebViewPager) findViewById(R.id.rss_entry_pager);
        pager.setAdapter(new EntryPagerAdapter(this, getSupportFragmentManager(), entries));
        // POSITION is the row index the list opened, valid here because both cursors come from the
        // same query.
        pager.setCurrentItem(getIntent().getIntExtra("POSITION", 0));
    }

    @Override
    protected void onDestroy() {
        entries.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up button: back to the list that HOME_INTENT describes, and this screen
        // is finished so it does not stay behind it.
        if (item.getItemId() == android.R.id.home) {
            startActivity(getIntent().getParcelableExtra("HOME_INTENT"));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The pages: one EntryFragment per entry of the cursor. */
    static final class EntryPagerAdapter extends CursorPagerAdapter {
        EntryPagerAdapter(Context context, FragmentManager fm, Cursor cursor) {
            super(context, fm, cursor);
        }

        @Override
        public Fragment createFragment(Cursor cursor) {
            // Full content is preferred: content:encoded first, then content, then the
            // description, each taken only when the one before is "".
            String content = RssEntryAdapter.column(cursor, "encoded");
            if (content.equals("")) {
                content = RssEntryAdapter.column(cursor, "content");
            }
            if (content.equals("")) {
                content = RssEntryAdapter.column(cursor, "description");
            }
            Bundle entry = new Bundle();
            // column gives "" for a null value, so the fragment never reads a null string.
            entry.putString("title", RssEntryAdapter.column(cursor, "title"));
            entry.putString("date", RssEntryAdapter.column(cursor, "pubdate"));
            entry.putString("link", RssEntryAdapter.column(cursor, "link"));
            entry.putString("content", content);
            Fragment fragment = new EntryFragment();
            fragment.setArguments(entry);
            return fragment;
        }
    }

    /** A page: the entry's title and date, and its content (HTML) in an ExtendedWebView. */
    public static final class EntryFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The page is inflated without attaching, because the pager adds it itself.
            View page = inflater.inflate(R.layout.rss_entry_page, container, false);
            Bundle entry = getArguments();
            ((TextView) page.findViewById(R.id.rss_entry_title)).setText(entry.getString("title"));
            // Cut to 16 characters, as the list rows do, e.g. a 25-character date keeps only its
            // first 16.
            String date = entry.getString("date");
            ((TextView) page.findViewById(R.id.rss_entry_date)).setText(date.length() > 16 ? date.substring(0, 16) : date);
            ((ExtendedWebView) page.findViewById(R.id.rss_entry_content)).loadDataWithBaseURL(entry.getString("link"),
                    entry.getString("content"), "text/html", "utf-8", null);
            return page;
        }
    }
}
