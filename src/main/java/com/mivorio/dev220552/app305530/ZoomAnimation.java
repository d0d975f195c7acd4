/*
 * A Runnable that zooms an ImageViewTouchBase about a fixed point, with the scale growing linearly
 * with elapsed time. It reposts itself on the view's handler until the duration is reached.
 */
package com.mivorio.dev220552.app305530;

final class ZoomAnimation implements Runnable {
    final ImageViewTouchBase view;

    final float durationMillis;
    final long startMillis;
    final float startScale;
    final float scaleSpeed;
    final float targetX;
    final float targetY;

    ZoomAnimation(ImageViewTouchBase imageViewTouchBase, float durationMs,
                  long startTime, float startScale, float scaleSpeed,
                  float targetX, float targetY) {
        view = imageViewTouchBase;
        durationMillis = durationMs;
        startMillis = startTime;
        this.startScale = startScale;
        this.scaleSpeed = scaleSpeed;
        this.targetX = targetX;
        this.targetY = targetY;
    }

    public void run() {
        long now = System.currentTimeMillis();
        final float currentMs =
                Math.min(durationMillis, now - startMillis);
        // Example: a start of 1, a speed of 0.005 per ms and 200 ms give scales up to 1 + 0.005 ×
        // 200 = 2. The elapsed time is capped, so the final frame uses exactly the full duration.
        final float dscale = scaleSpeed * currentMs;
        view.zoomTo(
                startScale + dscale,
                targetX,
                targetY
        );

        // Once the full duration has been applied, the animation stops reposting.
        if (currentMs < durationMillis) {
            view.handler.post(this);
        }
    }
}
