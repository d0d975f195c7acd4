/*
 * A Runnable that pans an ImageViewTouchBase toward a target offset over 500 ms along an eased
 * curve. It reposts itself on the view's handler until the time is up, then scrolls the view back
 * onto centre.
 */
package com.mivorio.dev220552.app305530;

import android.graphics.RectF;

final class ScrollAnimation implements Runnable {
    final ImageViewTouchBase view;

    final float durationMillis;
    final long startMillis;
    final float targetX;
    final float targetY;

    float lastX;
    float lastY;

    ScrollAnimation(ImageViewTouchBase view, long startTime, float targetX,
                    float targetY) {
        this.view = view;
        durationMillis = 500F;
        startMillis = startTime;
        this.targetX = targetX;
        this.targetY = targetY;
        lastX = 0F;
        lastY = 0F;
    }

    public void run() {
        long now = System.currentTimeMillis();
        // Elapsed time is capped at the duration, so the last frame lands exactly on the target.
        final float currentMs =
                Math.min(durationMillis, now - startMillis);
        final float x =
                EasingFunction.ease(currentMs, targetX, durationMillis);
        final float y =
                EasingFunction.ease(currentMs, targetY, durationMillis);
        // Only the change since the last frame is panned. For example, eased values of 40 and then
        // 70 pan by 40 and then by 30, a total of 70.
        view.panBy(x - lastX, y - lastY);
        lastX = x;
        lastY = y;
        if (currentMs < durationMillis) {
            view.handler.post(this);
        } else {
            // After the last frame, any remaining offset from getCenter is scrolled away.
            RectF centerRect = view.getCenter();
            if (centerRect.left != 0.0F || centerRect.top != 0.0F) {
                view.scrollBy(centerRect.left, centerRect.top);
            }
        }
    }
}
