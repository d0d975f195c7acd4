/*
 * Sets a loaded drawable on an ImageView only if the view's tag still equals the expected
 * position, so a reused view is not given another position's image.
 */
package com.mivorio.dev220552.app305530;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class TaggedImageCallback implements DrawableCallback {
    private final SoftReference<ImageView> imageRef;
    private final int expectedTag;

    public TaggedImageCallback(ImageView view, int position) {
        imageRef = new SoftReference<>(view);
        expectedTag = position;
    }

    @Override
    public final void onDrawableLoaded(Drawable drawable) {
        ImageView target = imageRef.get();
        if (target != null) {
            Object tag = target.getTag();
            // For example, a view tagged 5 and then re-tagged 9 ignores the drawable meant for 5.
            // Clearing the tag on success turns any second delivery for 5 into a no-op.
            if (tag != null && (tag instanceof Integer) && ((Integer) tag == expectedTag)) {
                target.setTag(null);
                target.setImageDrawable(drawable);
            }
        }
    }
}
