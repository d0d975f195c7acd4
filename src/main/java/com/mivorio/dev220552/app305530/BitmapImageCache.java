/*
 * Implements ImageCache on top of a Picasso LruCache. It stores bitmaps, and on read wraps them
 * back into BitmapDrawables using the current context's resources. The context is held weakly, so
 * once it is gone reads return null even if the bitmap is still cached.
 */
package com.mivorio.dev220552.app305530;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

/**
 * Stores bitmaps in a Picasso LruCache keyed by the decimal string of the icon index.
 */
public final class BitmapImageCache implements ImageCache {
    private WeakReference<Context> contextRef = null;
    private final LruCache cache;

    public BitmapImageCache(Context context) {
        cache = new LruCache(context);
        contextRef = new WeakReference<>(context);
    }

    /**
     * Returns null when the bitmap is missing or the context can no longer be reached. Each hit
     * allocates a new BitmapDrawable.
     */
    @Override
    public final Drawable getDrawable(int iconIndex) {
        Bitmap cached = cache.get(Integer.toString(iconIndex));
        Context context = null;
        Resources assets = null;
        if (contextRef != null) {
            context = contextRef.get();
        }
        if (context != null) {
            assets = context.getResources();
        }
        if (cached != null && assets != null) {
            return new BitmapDrawable(assets, cached);
        }
        return null;
    }

    /**
     * A BitmapDrawable's own bitmap is stored directly; any other drawable is drawn into a new
     * ARGB_8888 bitmap. The drawable must not be null.
     */
    @Override
    public final void putDrawable(int iconIndex, Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Render other drawables into a bitmap of at least 1x1 pixels.
            int width = drawable.getIntrinsicWidth();
            // Drawables with no intrinsic size report -1, so both sides are raised to at least 1.
            // A colour drawable, for example, becomes a 1x1 bitmap.
            if (width <= 0) {
                width = 1;
            }
            int height = drawable.getIntrinsicHeight();
            bitmap = Bitmap.createBitmap(width, height > 0 ? height : 1, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The bounds must match the canvas; otherwise the drawable would draw at its previous
            // bounds.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        if (bitmap != null) {
            cache.set(Integer.toString(iconIndex), bitmap);
        }
    }

    /**
     * Checks only the cache, not the context, so this can return true while getDrawable returns
     * null. IconLoaderTask therefore checks both.
     */
    @Override
    public final boolean containsDrawable(int iconIndex) {
        return cache.get(Integer.toString(iconIndex)) != null;
    }
}
