/*
 * Binds each FeedItems row to the row layout the screen gave. bindView reads columns through
 * column, which turns null into "", so the text steps and the thumbnail choice work with strings
 * only.
 */
package com.mivorio.dev220552.app305530;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.jsoup.Jsoup;

/**
 * The rows of an RSS list, in the row layout the screen picks: each entry's title, date and summary
 * (its HTML as text), and its thumbnail where it has one.
 */
final class RssEntryAdapter extends CursorAdapter {
    /**
     * Inflated once per new row view; recycled views keep it.
     */
    private final int layoutId;

    RssEntryAdapter(Context context, Cursor cursor, int layoutId) {
        // Flags 0: no auto requery and no content observer; the list changes only when the screen
        // calls changeCursor.
        super(context, cursor, 0);
        this.layoutId = layoutId;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.rss_entry_title)).setText(column(cursor, "title"));
        String date = column(cursor, "pubdate");
        // The stored date, down to the minute
        ((TextView) view.findViewById(R.id.rss_entry_date)).setText(date.length() > 16 ? date.substring(0, 16) : date);
        // The description is the summary unless it is "", then content is used; Jsoup then drops
        // the HTML tags for the single text line.
        String summary = column(cursor, "description").equals("") ? column(cursor, "content") : column(cursor, "description");
        ((TextView) view.findViewById(R.id.rss_entry_summary)).setText(Jsoup.parse(summary).text());
        ImageView thumbnail = (ImageView) view.findViewById(R.id.rss_entry_thumbnail);
        String thumb = column(cursor, "thumb");
        // Rows are recycled, so a pending load for an earlier entry is cancelled before the view
        // is hidden, or it could still fill this row.
        if (thumb.equals("")) {
            Picasso.with(context).cancelRequest(thumbnail);
            thumbnail.setVisibility(View.GONE);
        } else {
            thumbnail.setVisibility(View.VISIBLE);
            Picasso.with(context).load(thumb).into(thumbnail);
        }
    }

    /**
     * Throws IllegalArgumentException when the cursor has no such column; a null value becomes "".
     */
    static String column(Cursor cursor, String name) {
        String value = cursor.getString(cursor.getColumnIndexOrThrow(name));
        return value == null ? "" : value;
    }
}
