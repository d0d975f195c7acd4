/*
 * Receives a loaded icon drawable; it is called from runnables posted to IconLoader's handler.
 */
package com.mivorio.dev220552.app305530;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
    void onDrawableLoaded(Drawable drawable);
}
