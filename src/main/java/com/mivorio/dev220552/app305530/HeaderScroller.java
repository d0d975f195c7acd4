/*
 * Animates a pull-to-refresh header from one scroll offset to another over about 190 ms on an
 * accelerate-decelerate curve, passing each step's offset to the view. The caller posts it to the
 * handler once. Each run reposts itself every 16 ms until the target offset is reached or stop is
 * called.
 */
package com.mivorio.dev220552.app305530;

import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

final class HeaderScroller implements Runnable
{
    private final int fromY;
    private final int toY;
    private boolean running;
    private long startTime;
    private int currentY;
    private final Handler handler;
    final PullToRefreshBase view;
    private final Interpolator interpolator;

    public HeaderScroller(PullToRefreshBase view, Handler handler, int from, int to)
    {
        this.view = view;
        running = true;
        startTime = -1L;
        currentY = -1;
        this.handler = handler;
        fromY = from;
        toY = to;
        interpolator = new AccelerateDecelerateInterpolator();
    }

    public final void stop()
    {
        running = false;
        handler.removeCallbacks(this);
    }

    public final void run()
    {
        // The first run only records the start time; movement begins on the next frame.
        if(startTime == -1L)
        {
            startTime = System.currentTimeMillis();
        } else
        {
            long oneSecond = 1000L;
            // Elapsed time is scaled to 0..1000 over 190 ms. For example, 95 ms gives 500, which
            // interpolates to 0.5, so a scroll from 0 to -100 sets -50.
            long normalizedTime = ((oneSecond * (System.currentTimeMillis() - startTime)) / 190L);

            normalizedTime = Math.max(Math.min(normalizedTime, oneSecond), 0L);
            float fromToDifference = fromY - toY;
            float normalizedInterpolation = interpolator.getInterpolation((float)normalizedTime / 1000.0F);
            int interpolatedInt = Math.round(fromToDifference * normalizedInterpolation);
            currentY = fromY - interpolatedInt;
            view.setHeaderScroll(currentY);
        }
        if(running && toY != currentY)
            handler.postDelayed(this, 16L);
    }


}
