// Stand-in for Google Analytics v2's ExceptionReporter: records an uncaught exception on the
// tracker, then hands it to the handler it wraps.
package com.google.analytics.tracking.android;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Tracker tracker;
    private final GAServiceManager serviceManager;
    private final Thread.UncaughtExceptionHandler originalHandler;

    public ExceptionReporter(Tracker tracker, GAServiceManager serviceManager,
            Thread.UncaughtExceptionHandler originalHandler, Context context) {
        this.tracker = tracker;
        this.serviceManager = serviceManager;
        this.originalHandler = originalHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The hit stays queued: serviceManager is never used, whereas the SDK dispatches before
        // passing the exception on.
        tracker.sendException(thread.getName() + ": " + throwable);
        if (originalHandler != null) {
            originalHandler.uncaughtException(thread, throwable);
        }
    }
}
