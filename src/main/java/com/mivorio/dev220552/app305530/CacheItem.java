package com.mivorio.dev220552.app305530;

/**
 * One entry of the audio cache.
 */
public final class CacheItem {
    /**
     * Starts as an empty string rather than null.
     */
    String filePath = "";
    CacheState state = CacheState.NONE;
    boolean downloaded;
    /** Resume position in milliseconds. */
    int progress;

    /** A fresh entry with no file, for URLs the cache does not hold. */
    static CacheItem empty() {
        // Each call returns a new instance, so a caller may change it without affecting other
        // callers.
        return new CacheItem();
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public CacheState getState() {
        return state;
    }
}
