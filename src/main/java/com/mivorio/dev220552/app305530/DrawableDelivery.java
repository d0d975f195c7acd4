/*
 * Runnable posted to the loader's handler that hands a freshly loaded drawable straight to the
 * request's callback, without checking the cache. A request with no callback is skipped.
 */
package com.mivorio.dev220552.app305530;

import android.graphics.drawable.Drawable;

final class DrawableDelivery implements Runnable {
    final Drawable drawable;
    final IconLoaderTask task;
    final IconRequest request;

    DrawableDelivery(IconLoaderTask parent, IconRequest req, Drawable d) {
        task = parent;
        request = req;
        drawable = d;
    }

    @Override
    public final void run() {
        if (request.callback != null) {
            request.callback.onDrawableLoaded(drawable);
        }
    }
}
