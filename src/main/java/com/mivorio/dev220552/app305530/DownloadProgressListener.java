package com.mivorio.dev220552.app305530;

/**
 * Lets a download report bytes read and be asked whether to stop.
 */
public interface DownloadProgressListener {
    boolean shouldCancel(long read) ;
    void addBytes(long read);
}
