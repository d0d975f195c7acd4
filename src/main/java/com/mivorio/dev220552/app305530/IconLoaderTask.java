/*
 * Drains IconLoader's request queue in arrival order. Each request is served from the cache when
 * possible; otherwise the drawable is loaded from the icon TypedArray, cached, and posted back
 * through the loader's handler. A request that cannot be served is dropped without a callback,
 * whether because the context is gone, the index is out of range or the resource is missing.
 */
package com.mivorio.dev220552.app305530;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoaderTask implements Runnable {
    final IconLoader loader;

    IconLoaderTask(IconLoader parent) {
        loader = parent;
    }

    @Override
    public final void run() {
        // Holding the task's monitor means that two threads running this same task drain the queue
        // one after the other.
        synchronized (this) {
            while (loader.pendingRequests.size() > 0) {
                IconRequest req = loader.pendingRequests.remove(0);
                if (req != null) {
                    // Both checks are needed because the cache can hold the bitmap yet return null
                    // once its context is gone; in that case the drawable is loaded again.
                    if (loader.cache.containsDrawable(req.iconIndex) && loader.cache.getDrawable(req.iconIndex) != null) {
                        loader.handler.post(new CachedDelivery(this, req));
                    } else {
                        Context context = null;
                        if (loader.contextRef != null) {
                            context = loader.contextRef.get();
                        }
                        TypedArray assetArray = null;
                        if (loader.iconArrayRef != null) {
                            assetArray = loader.iconArrayRef.get();
                        }
                        // If the array was collected, it is obtained again from the context's
                        // resources before the request is given up.
                        if (assetArray == null && context != null) {
                            loader.reloadIcons(context.getResources());
                            if (loader.iconArrayRef != null) {
                                assetArray = loader.iconArrayRef.get();
                            }
                        }
                        // The index must lie between 0 and length minus 1 and also be below
                        // 16777215. With 12 icons, index 11 loads and index 12 is dropped.
                        if (!(context == null || assetArray == null || req == null || req.iconIndex < 0 || req.iconIndex >= 16777215 || req.iconIndex >= assetArray.length())) {
                            try {
                                Drawable drawable = assetArray.getDrawable(req.iconIndex);
                                if (drawable != null) {
                                    loader.cache.putDrawable(req.iconIndex, drawable);
                                    loader.handler.post(new DrawableDelivery(this, req, drawable));
                                }
                            } catch (Resources.NotFoundException e) {
                            }
                        }
                    }
                }
            }
        }
    }
}
