/*
 * Adds up a download's total size through addBytes and, at each shouldCancel check, broadcasts the
 * bytes read against that total through the FileDownloader until cancelled is set.
 */
package com.mivorio.dev220552.app305530;

/**
 * Adds up the download's total size and broadcasts progress until cancelled.
 */
final class FileDownloadListener implements DownloadProgressListener {
    final FileDownloader downloader;
    private String uri;
    /**
     * Set from outside the class; once true, broadcasts stop and shouldCancel returns true.
     */
    boolean cancelled;
    private long totalBytes;

    FileDownloadListener(FileDownloader downloader, String uri) {
        this.downloader = downloader;
        this.uri = uri;
    }

    @Override
    public final boolean shouldCancel(long bytesRead) {
        if (!cancelled) {
            downloader.broadcastProgress(uri, bytesRead, totalBytes);
        }
        return cancelled;
    }

    @Override
    public final void addBytes(long length) {
        totalBytes += length;
    }
}
