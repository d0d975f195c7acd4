package com.mivorio.dev220552.app305530;

/**
 * Ends a delete of a cached file: once removed, the entry is no longer cached and DELETED is
 * broadcast; a file that could not be removed gives an ERROR with its message.
 */
final class DeleteCallback implements DeleteCallback2 {
    private final AudioCacheService service;
    private final String uri;
    private final String filepath;

    DeleteCallback(AudioCacheService service, String uri, String filepath) {
        this.service = service;
        this.uri = uri;
        this.filepath = filepath;
    }

    @Override
    public void onDeleted(boolean result) {
        if (result) {
            // The flag is cleared before the status becomes READY, so a listener reacting to READY
            // sees no file.
            service.setDownloaded(uri, false);
            service.setStatus(uri, CacheState.READY);
            service.broadcastDeleted(uri, filepath);
        } else {
            // A failed delete leaves the entry's flag and status as they were.
            service.broadcastErrorMessage(uri, service.getString(R.string.error_unable_to_delete_file, filepath));
        }
    }
}
