package com.mivorio.dev220552.app305530;

/**
 * Passes the state changes of the service's map on as AudioCache STATUS_CHANGE broadcasts.
 */
final class CacheMapListener implements CacheListener {
    private final AudioCacheService service;

    CacheMapListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String uri, CacheState cacheState) {
        // Runs on whichever thread changed the state; nothing is queued or filtered here.
        service.broadcastStatusChange(uri, cacheState);
    }
}
