package com.mivorio.dev220552.app305530;

/**
 * Receives a stream server's listener statistics.
 */
interface ShoutcastCallback {
    /**
     * Called with the listener statistics once they have been read.
     */
    void onStatsLoaded(ListenerStats stats);
}
