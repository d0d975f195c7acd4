/*
 * A main-thread Handler drives a runnable that posts itself again. start schedules the first run
 * half a second later, and each run calls the listener and schedules the next. stop clears the
 * flag and removes any pending run.
 */
package com.mivorio.dev220552.app305530;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a runnable on the main thread every half second, from start() until stop().
 */
final class ListenerHolder {
    private static final long PERIOD_MILLIS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable repeater;
    private boolean running;

    ListenerHolder(final Runnable listener) {
        repeater = new Runnable() {
            @Override
            public void run() {
                listener.run();
                handler.postDelayed(this, PERIOD_MILLIS);
            }
        };
    }

    void start() {
        // The flag stops a second start from posting a second chain of runs.
        if (!running) {
            running = true;
            handler.postDelayed(repeater, PERIOD_MILLIS);
        }
    }

    void stop() {
        running = false;
        handler.removeCallbacks(repeater);
    }
}
