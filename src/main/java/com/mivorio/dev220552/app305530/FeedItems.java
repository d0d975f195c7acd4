/*
 * Stores feed items for other components. Every method acts on one SQLite table, whatever Uri it
 * is passed. Selection, arguments and sort order come from the caller. Each write signals
 * CONTENT_URI, and every cursor from query watches that same Uri, so any change wakes all open
 * cursors.
 */
package com.mivorio.dev220552.app305530;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The items of the RSS feeds, one table in SQLite: what RssItem stores of each item, under its
 * feed's channel_id, with last_update, the date of the fetch that last saw it. Rows are listed
 * newest first.
 */
public final class FeedItems extends ContentProvider {
    public static final String AUTHORITY = "com.mivorio.dev220552.app305530.FeedItems";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/items");

    private static final String TABLE = "items";
    /**
     * pubdate is TEXT, so rows sort by string comparison, newest first. Equal pubdates fall back
     * to ascending _id.
     */
    private static final String DEFAULT_SORT_ORDER = "pubdate DESC, _id";

    private SQLiteOpenHelper helper;

    /** The items of one channel, as the list and the content screen page through them. */
    static Cursor entries(ContentResolver resolver, long channelId) {
        // The channel id is bound as a string argument. A null sort order leaves query to apply
        // DEFAULT_SORT_ORDER.
        return resolver.query(CONTENT_URI, null, "channel_id = ?", new String[] {String.valueOf(channelId)}, null);
    }

    @Override
    public boolean onCreate() {
        // Opens feeditems.db at version 1. onCreate runs only when the file does not exist yet.
        helper = new SQLiteOpenHelper(getContext(), "feeditems.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // AUTOINCREMENT keeps _id growing, so a deleted row's id is never reused.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER, "
                        + "guid TEXT, title TEXT, link TEXT, media_link TEXT, thumb TEXT, description TEXT, content TEXT, "
                        + "encoded TEXT, pubdate TEXT, updated TEXT, channel_image TEXT, last_update TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A null sortOrder falls back to DEFAULT_SORT_ORDER.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null,
                sortOrder == null ? DEFAULT_SORT_ORDER : sortOrder);
        // The cursor registers on CONTENT_URI itself, not on the Uri asked for. Any notifyChange
        // below therefore reaches every open cursor.
        cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 when the row cannot be written. That value is appended
        // to the returned Uri as it is.
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        // Observers are notified even when the selection matched no rows and count is 0.
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Every Uri is typed as a directory of items, since no Uri is told apart.
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".item";
    }
}
