/*
 * Tracks a two-finger touch by comparing each new MotionEvent with the event the gesture started
 * with. updateFromEvent keeps a copy of the latest event and takes, for both that event and the
 * initial one, the span between pointers 0 and 1. It also takes the midpoint of the latest pair as
 * the focus, the elapsed time, and both pressure sums. Span lengths are computed lazily, with -1
 * marking them stale. initialEvent must be set before updateFromEvent is called, and reset
 * recycles both stored events and clears the progress flags.
 */
package com.mivorio.dev220552.app305530;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

// scale:
// X, Y spans (distances) between fingers relative to start
// focus point (ave of X and Y)

// pan:
// X, Y span
// focus point

// fling/flick:
// X, Y span
// size (pressure) sum
// time delta

public final class TwoFingerGestureDetector {
    float edgeSlop;
    Context context;
    GestureListener listener;
    private MotionEvent previousEvent;
    private float spanX;
    private float spanY;
    private float currentSpan;
    private float previousSpan;

    MotionEvent initialEvent;
    float prevFocusSpan;
    private float prevSpanX;
    private float prevSpanY;
    float pressureSum;
    float initialPressureSum;
    long timeDelta;
    float focusX;
    float focusY;
    boolean inProgress;
    boolean inAnimation;
    float edgeX;
    float edgeY;

    public TwoFingerGestureDetector(Context context, GestureListener listener) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        this.context = context;
        this.listener = listener;
        // Edge slop in pixels, scaled for this display's density.
        edgeSlop = configuration.getScaledEdgeSlop();
    }

    /**
     * Converts pointer 1 to raw coordinates: the offset from local to raw of pointer 0 is
     * added to pointer 1's local x.
     */
    static float getEventX(MotionEvent event) {
        // E.g. pointer 0 at local x 10 and raw x 110, with pointer 1 at local x 40, gives 140.
        return (event.getRawX() - event.getX()) + event.getX(1);
    }

    static float getEventY(MotionEvent event) {
        return (event.getRawY() - event.getY()) + event.getY(1);
    }

    final void reset() {
        if (initialEvent != null) {
            initialEvent.recycle();
            initialEvent = null;
        }
        if (previousEvent != null) {
            previousEvent.recycle();
            previousEvent = null;
        }
        inAnimation = false;
        inProgress = false;
    }

    public final float getCurrentSpan() {
        // The -1 marker means the length is recomputed once after each update, e.g. spans 3 and 4
        // give 5.
        if (currentSpan == -1f) {
            float x = spanX;
            float y = spanY;
            currentSpan = (float) Math.sqrt(x * x + y * y);
        }
        return currentSpan;
    }

    public final float getPreviousSpan() {
        if (previousSpan == -1f) {
            float x = prevSpanX;
            float y = prevSpanY;
            previousSpan = (float) Math.sqrt(x * x + y * y);
        }
        return previousSpan;
    }

    final void updateFromEvent(MotionEvent motionEvent) {
        if (previousEvent != null) {
            previousEvent.recycle();
        }
        // A copy is kept because the caller may recycle the event it passed in; the old copy is
        // recycled first so it goes back to the pool.
        previousEvent = MotionEvent.obtain(motionEvent);
        currentSpan = -1f;
        previousSpan = -1f;
        prevFocusSpan = -1f;

        MotionEvent initial = initialEvent;
        float ax1 = initial.getX(0);
        float ay1 = initial.getY(0);
        float ax2 = initial.getX(1);
        float ay2 = initial.getY(1);
        float bx1 = motionEvent.getX(0);
        float by1 = motionEvent.getY(0);
        float bx2 = motionEvent.getX(1);
        float by2 = motionEvent.getY(1);
        float bsx = bx2 - bx1;
        float bsy = by2 - by1;
        float asx = ax2 - ax1;
        float asy = ay2 - ay1;
        spanX = bsx;
        spanY = bsy;
        // The "previous" span is measured from the initial event rather than the last update, so
        // it stays fixed for the whole gesture.
        prevSpanX = asx;
        prevSpanY = asy;
        // The focus is the midpoint of the two pointers, e.g. x values 100 and 300 give 200.
        focusX = 0.5f * bsx + bx1;
        focusY = 0.5f * bsy + by1;

        timeDelta = motionEvent.getEventTime() - initial.getEventTime();

        float bpz = motionEvent.getPressure(0) + motionEvent.getPressure(1);
        float apz = initial.getPressure(0) + initial.getPressure(1);
        pressureSum = bpz;
        initialPressureSum = apz;
    }

}
