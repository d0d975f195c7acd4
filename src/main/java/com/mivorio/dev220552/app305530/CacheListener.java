package com.mivorio.dev220552.app305530;

/**
 * Told when an entry of a cache map changes its state.
 */
public interface CacheListener {
    void onStatusChanged(String uri, CacheState cacheState);
}
