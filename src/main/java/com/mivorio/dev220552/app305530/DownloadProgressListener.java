package com.mivorio.dev220552.app305530;

/**
 * Lets a download report its total size and the bytes read so far, and be asked whether to stop.
 */
public interface DownloadProgressListener {
    boolean shouldCancel(long bytesRead) ;
    void addBytes(long length);
}
