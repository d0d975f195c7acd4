/*
 * Backs a fragment pager with the rows of a database cursor, one page per row. getItem, getItemId
 * and instantiateItem move the single shared cursor to a position before they read it. Subclasses
 * build each page in createFragment from the cursor as positioned at that row. Each instantiated
 * page object is mapped to its row's _ID, and getItemPosition looks that id up in itemPositions to
 * report where the page now sits, or POSITION_NONE if it can't. A null cursor makes the adapter
 * empty, and instantiateItem then throws.
 */
package com.mivorio.dev220552.app305530;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import java.util.HashMap;

public abstract class CursorPagerAdapter extends FragmentPagerAdapter {
    
    /**
     * Maps each live page object to its row _ID; entries are added in instantiateItem and removed
     * in destroyItem.
     */
    protected HashMap<Object, Integer> instantiatedItemIds = new HashMap<>();

    protected Context context;

    protected boolean cursorValid;
    protected Cursor cursor;
    protected int idColumnIndex;

    /**
     * Maps a row _ID to its current position; while this is null, getItemPosition returns
     * POSITION_NONE for every page.
     */
    protected SparseIntArray itemPositions;

    
    public CursorPagerAdapter(Context context, FragmentManager fm, Cursor cursor) {
        super(fm);
        cursorValid = cursor != null;
        this.cursor = cursor;
        this.context = context;
        // getColumnIndexOrThrow throws if the cursor has no _ID column; -1 stands for no cursor.
        idColumnIndex = (cursorValid ? cursor.getColumnIndexOrThrow(BaseColumns._ID) : -1);
    }
    
    @Override
    public int getCount() {
        return cursorValid ? cursor.getCount() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        if (cursorValid) {
            cursor.moveToPosition(position);
            fragment = createFragment(cursor);
        }
        return fragment;
    }

    public abstract Fragment createFragment(Cursor cursor);

    public long getItemId(int position) {
        if (cursorValid && cursor.moveToPosition(position)) {
            return cursor.getInt(idColumnIndex);
        }
        // With no cursor, or a row the cursor can't reach, the position itself serves as the id.
        return position;
    }

    @Override
    public int getItemPosition(Object object) {
        int position = POSITION_NONE;

        Integer id = instantiatedItemIds.get(object);
        if (id != null && itemPositions != null) {
            position = itemPositions.get(id, POSITION_NONE);
        }

        return position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object object = null;

        if (cursorValid) {
            if (cursor.moveToPosition(position)) {
                int id = cursor.getInt(idColumnIndex);
                object = super.instantiateItem(container, position);
                instantiatedItemIds.put(object, id);
            } else {
                throw new IllegalStateException("couldn't move cursor to position " + position);
            }
        } else {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }

        return object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        instantiatedItemIds.remove(object);
        super.destroyItem(container, position, object);
    }

}
