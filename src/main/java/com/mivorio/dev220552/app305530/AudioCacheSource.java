package com.mivorio.dev220552.app305530;

/**
 * The audio cache as its users see it: per URL, the cached file, its download state, whether the
 * file is complete, and the saved resume position in milliseconds.
 */
public interface AudioCacheSource {
    CacheItem getItem(String uri);

    /** The folder the cached files go to (named apart from Context.getCacheDir). */
    String getCacheFolder();

    boolean hasEntry(String uri);

    /**
     * True only once the download is complete, not while it is under way.
     */
    boolean isCached(String uri);

    void setDownloaded(String uri, boolean downloaded);

    void setStatus(String uri, CacheState cacheState);

    CacheState getStatus(String uri);

    void setFilePath(String uri, String filePath);

    String getFilePath(String uri);

    /**
     * Builds a path without storing it; setFilePath stores it.
     */
    String createFilePath(String uri);

    void setProgress(String uri, int progress);

    /**
     * In AudioCacheMap the progress is set before the status, so a listener told of the status
     * already sees the new progress.
     */
    void setProgressStatus(String uri, int progress, CacheState cacheState);

    int getProgress(String uri);

    String getTitle(String uri);

    void setListener(CacheListener cacheListener);
}
