/*
 * Runnable posted to the loader's handler on a cache hit. It reads the drawable from the cache
 * again when it runs, so an entry evicted in the meantime produces no callback.
 */
package com.mivorio.dev220552.app305530;

import android.graphics.drawable.Drawable;

final class CachedDelivery implements Runnable {
    final IconLoaderTask task;
    final IconRequest request;

    CachedDelivery(IconLoaderTask parent, IconRequest req) {
        task = parent;
        request = req;
    }

    @Override
    public final void run() {
        if (request.callback != null) {
            Drawable cachedDrawable = task.loader.cache.getDrawable(request.iconIndex);
            if (cachedDrawable != null) {
                request.callback.onDrawableLoaded(cachedDrawable);
            }
        }
    }
}
