/*
 * Cache of icon drawables keyed by icon index, used by IconLoader and its task.
 */
package com.mivorio.dev220552.app305530;

import android.graphics.drawable.Drawable;

public interface ImageCache {
    Drawable getDrawable(int iconIndex);

    void putDrawable(int iconIndex, Drawable drawable);

    boolean containsDrawable(int iconIndex);
}
