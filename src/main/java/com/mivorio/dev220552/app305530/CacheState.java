/*
 * Each state holds a string resource id rather than text. getLabel looks that id up through the
 * Context it is given at call time, so the label comes in that Context's language. The broadcast
 * carries only the state's name.
 */
package com.mivorio.dev220552.app305530;

import android.content.Context;

/**
 * State of a cache entry, sent by name in the STATUS_CHANGE broadcast.
 */
public enum CacheState {
    NONE(R.string.cache_state_none),
    QUEUED(R.string.cache_state_queued),
    DOWNLOADING(R.string.cache_state_downloading),
    DOWNLOADED(R.string.cache_state_downloaded),
    STREAMING(R.string.cache_state_streaming),
    PLAYING(R.string.cache_state_playing),
    PAUSED(R.string.cache_state_paused),
    STOPPED(R.string.cache_state_stopped),
    READY(R.string.cache_state_ready),
    CANCELLED(R.string.cache_state_cancelled),
    ERROR(R.string.cache_state_error);

    /**
     * This is a resource id, not text: an enum constant is built once, with no Context, so the
     * string can only be looked up later.
     */
    private final int labelId;

    CacheState(int labelId) {
        this.labelId = labelId;
    }

    public String getLabel(Context context) {
        return context.getString(labelId);
    }
}
