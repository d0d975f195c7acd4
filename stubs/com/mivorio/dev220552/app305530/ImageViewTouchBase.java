// Stand-in for the third-party zoomable ImageView library (ImageViewTouch), which can't be had
// here: an ImageView whose image matrix zooms and pans.
package com.mivorio.dev220552.app305530;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

class ImageViewTouchBase extends ImageView {
    final Handler handler = new Handler();
    private final Matrix matrix = new Matrix();

    ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    void zoomTo(float scale, float x, float y) {
        float change = scale / getScale();
        matrix.postScale(change, change, x, y);
        setImageMatrix(matrix);
        RectF center = getCenter();
        panBy(center.left, center.top);
    }

    void panBy(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    void scrollBy(float x, float y) {
        panBy(x, y);
    }

    /**
     * The move (left, top) that centres an image smaller than the view, or pulls a larger one back
     * against the view's edges.
     */
    RectF getCenter() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return new RectF();
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        return new RectF(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()), 0, 0);
    }

    private static float offset(float start, float end, int size) {
        if (end - start < size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
