/*
 * Turns taps, flings, scrolls and long presses on an ImageViewTouch into zoom, pan and click
 * actions on that view. Double tap and pinch share the view's currentScale. The fling and scroll
 * handlers drop multi-finger input and ignore events while the view's scale detector is
 * mid-gesture.
 */
package com.mivorio.dev220552.app305530;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class ImageGestureListener extends GestureDetector.SimpleOnGestureListener {
    final ImageViewTouch touch;

    ImageGestureListener(ImageViewTouch touch) {
        super();
        this.touch = touch;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        float scale = touch.getScale();
        float maxScale = touch.getMaxZoom();
        // The next zoom step is clamped to between 0.9 and the max zoom. With a max of 3, a step
        // of 4 becomes 3 and a step of 0.5 becomes 0.9.
        float targetScale = touch.nextZoomStep(scale, maxScale);
        scale = Math.min(touch.getMaxZoom(), Math.max(targetScale, 0.9F));
        // Stored so that a following pinch scales from this value instead of the old one.
        touch.currentScale = scale;
        // Animates over 200 ms about the tapped point.
        touch.animateZoomTo(scale, e.getX(), e.getY(), 200.0F);
        touch.invalidate();
        return super.onDoubleTap(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // Multi-finger flings and flings during a pinch are ignored so they don't fight the zoom;
        // so is a fling without its first event, as a scroll is.
        if(e1 == null || e1.getPointerCount() > 1 || e2.getPointerCount() > 1) return false;
        if (touch.scaleDetector.isInProgress()) {
            return false;
        }
        // One third of the fling velocity is used as the scroll distance.
        touch.animateScrollBy(velocityX / 3F, velocityY / 3F);
        touch.invalidate();
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);
        // A pinch sets scaling, so a press held during one triggers no long click.
        if(!touch.scaling) {
            touch.performLongClick();
            touch.onLongClickPerformed();
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        if(e1 == null || e2 == null) return false;
        if(e1.getPointerCount() > 1 || e2.getPointerCount() > 1) return false;
        if (touch.scaleDetector.isInProgress()) {
            return false;
        }
        // At scale 1 nothing pans and the event is left unhandled. The distances are the previous
        // position minus the current one, so they are negated to move with the finger.
        if (touch.getScale() != 1.0f) {
            touch.scrollBy(-distanceX, -distanceY);
            touch.invalidate();
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        // When a click listener handles the tap, performClick returns true and handling stops
        // here.
        if(touch.performClick()) {
            return true;
        }
        return super.onSingleTapConfirmed(motionEvent);
    }
}
