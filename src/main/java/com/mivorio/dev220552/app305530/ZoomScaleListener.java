/*
 * Applies pinch gestures to an ImageViewTouch. Each gesture factor multiplies the view's stored
 * currentScale, and the product is clamped to between 0.9 and the max zoom.
 */
package com.mivorio.dev220552.app305530;

final class ZoomScaleListener implements ScaleGestureCallback {
    final ImageViewTouch view;

    ZoomScaleListener(ImageViewTouch view) {
        this.view = view;
    }

    @Override
    public boolean onScale(float scaleChange, float focusX, float focusY) {
        // Marks a pinch in progress, which suppresses long clicks in ImageGestureListener.
        view.scaling = true;
        // Example: a currentScale of 2 and a factor of 1.1 give 2.2, unless the max zoom is lower.
        float deltaScale = scaleChange * view.currentScale;
        deltaScale = Math.min(view.getMaxZoom(), Math.max(deltaScale, 0.9F));
        view.zoomTo(deltaScale, focusX, focusY);
        view.currentScale = Math.min(view.getMaxZoom(), Math.max(deltaScale, 0.9F));
        view.gestureMode = 1;
        view.invalidate();
        return true;
    }
}
