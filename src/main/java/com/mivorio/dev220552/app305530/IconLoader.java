/*
 * Holds the shared state for loading icon drawables: the cache, a queue of requests that
 * IconLoaderTask drains, a handler for delivering results, and a weakly held TypedArray of icons
 * from R.array.activity_000_icons. If that array is collected, the task calls reloadIcons to
 * obtain it again.
 */
package com.mivorio.dev220552.app305530;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconLoader {
    final ImageCache cache;
    /**
     * Created on the constructing thread, so deliveries posted to it run on that thread's looper.
     */
    final Handler handler = new Handler();
    /**
     * Wraps loaderTask; this class creates the thread but does not start it.
     */
    Thread loaderThread;
    final IconLoaderTask loaderTask = new IconLoaderTask(this);
    WeakReference<Context> contextRef = null;
    WeakReference<TypedArray> iconArrayRef = null;
    final ArrayList<IconRequest> pendingRequests;
    private int iconArrayResId = 0;

    IconLoader(ImageCache imageCache, Context context) {
        loaderThread = new Thread(loaderTask);
        cache = imageCache;
        pendingRequests = new ArrayList<>();
        iconArrayResId = R.array.activity_000_icons;
        contextRef = new WeakReference<>(context);
        // context must be non-null, because getResources is called on it directly.
        Resources assets = context.getResources();
        if (assets != null) {
            iconArrayRef = new WeakReference<>(assets.obtainTypedArray(R.array.activity_000_icons));
        }
    }

    public final void recycleIcons() {
        TypedArray iconArray = null;
        if (iconArrayRef != null) {
            iconArray = iconArrayRef.get();
        }
        if (iconArray != null) {
            iconArray.recycle();
        }
    }

    /**
     * Recycles the old array before obtaining a new one. If resources is null, the old array stays
     * referenced even though it has been recycled.
     */
    public final void reloadIcons(Resources resources) {
        recycleIcons();
        if (resources != null) {
            iconArrayRef = new WeakReference<>(resources.obtainTypedArray(iconArrayResId));
        }
    }
}
