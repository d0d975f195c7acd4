package com.mivorio.dev220552.app305530;

/**
 * Work running off the main thread that its owner can cancel (an AsyncTask's cancel).
 */
public interface BackgroundTask {
    /**
     * Passing true lets a task that is already running be interrupted.
     */
    boolean cancel(boolean mayInterruptIfRunning);
}
