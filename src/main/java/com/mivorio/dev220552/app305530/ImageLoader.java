/*
 * Decodes drawable resources into bitmaps, shrunk by a power of two so that neither side exceeds a
 * requested size. That size is capped by the texture limits once they are set. decodeSampled first
 * reads only the image bounds, then decodes with the computed sample size. loadIntoView uses a
 * 1024 limit and sets the bitmap on the view.
 */
package com.mivorio.dev220552.app305530;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public final class ImageLoader {

    /**
     * A value of 0 or less means unknown, and 1024 is used in its place.
     */
    static int maxTextureWidth;
    static int maxTextureHeight;

    private static int computeInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        final int maxAllowedHeight = 1024;
        final int maxAllowedWidth = 1024;
        final int imageHeight = options.outHeight;
        final int imageWidth = options.outWidth;
        int maxWidth = (maxTextureWidth > 0) ?
                maxTextureWidth : maxAllowedWidth;
        int maxHeight = (maxTextureHeight > 0) ?
                maxTextureHeight : maxAllowedHeight;
        // Requests larger than the texture limit are reduced to that limit.
        reqWidth = ((reqWidth > maxWidth) ? maxWidth : reqWidth);
        reqHeight = ((reqHeight > maxHeight) ? maxHeight : reqHeight);
        // Example: a 3000×2000 image with 1024×1024 requested tries 1, 2, then 4. At 4 it becomes
        // 750×500, which fits, so 4 is returned.
        while ((imageHeight / inSampleSize > reqHeight)
                || (imageWidth / inSampleSize > reqWidth)) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampled(Resources res, int resId,
                                       int overrideWidth, int overrideHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = computeInSampleSize(options, overrideWidth, overrideHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static void loadIntoView(final ImageView view, final Resources res, int resId) {
        if (view == null) return;
        final Bitmap result = decodeSampled(res, resId, 1024, 1024);
        // A failed decode leaves the view's current image in place.
        if (result != null) {
            view.setImageBitmap(result);
        }
    }
}
