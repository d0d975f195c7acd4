package com.mivorio.dev220552.app305530;

/**
 * Adds up bytes read and broadcasts progress until cancelled.
 */
final class FileDownloadListener implements DownloadProgressListener {
    final FileDownloader downloader;
    private String fileName;
    boolean cancelled;
    private long bytesRead;

    FileDownloadListener(FileDownloader downloader, String fileName) {
        this.downloader = downloader;
        this.fileName = fileName;
    }

    @Override
    public final boolean shouldCancel(long progressCount) {
        if (!cancelled) {
            // Broadcasts stop once cancelled, while the flag is still returned to stop the
            // download.
            downloader.broadcastProgress(fileName, progressCount, bytesRead);
        }
        return cancelled;
    }

    @Override
    public final void addBytes(long byteCount) {
        bytesRead += byteCount;
    }
}
