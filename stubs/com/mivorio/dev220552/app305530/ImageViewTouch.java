// Stand-in for the third-party zoomable ImageView library (ImageViewTouch), which can't be had
// here: the view that pinches, double-taps, flings and scrolls its image through the project's
// ImageGestureListener and ZoomScaleListener.
package com.mivorio.dev220552.app305530;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

class ImageViewTouch extends ImageViewTouchBase {
    boolean scaling;
    float currentScale = 1f;
    int gestureMode;
    final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        final ZoomScaleListener scaleListener = new ZoomScaleListener(this);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return scaleListener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            }
        });
        gestureDetector = new GestureDetector(context, new ImageGestureListener(this));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            scaling = false;
        }
        return true;
    }

    /** Four times the zoom at which the image fills the view. */
    float getMaxZoom() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return 4f;
        }
        return Math.max(1f, Math.max(drawable.getIntrinsicWidth() / (float) getWidth(),
                drawable.getIntrinsicHeight() / (float) getHeight())) * 4f;
    }

    /** Each double tap doubles the zoom until the next step would pass max; then it goes back to 1. */
    float nextZoomStep(float scale, float max) {
        return scale * 2f <= max ? scale * 2f : 1f;
    }

    void animateZoomTo(float scale, float x, float y, float durationMs) {
        float startScale = getScale();
        handler.post(new ZoomAnimation(this, durationMs, System.currentTimeMillis(), startScale,
                (scale - startScale) / durationMs, x, y));
    }

    void animateScrollBy(float dx, float dy) {
        handler.post(new ScrollAnimation(this, System.currentTimeMillis(), dx, dy));
    }

    /** Called after a long press has been handed to the view's long-click listener. */
    void onLongClickPerformed() {
        gestureMode = 0;
    }
}
