package com.mivorio.dev220552.app305530;

import java.util.Locale;

/**
 * The kind of an entry of a track-types array: a track to play, a live stream, or a playlist file
 * or feed that expands into tracks.
 */
public enum TrackType {
    TRACK,
    LIVE_STREAM,
    PLAYLIST,
    FEED;

    boolean isLiveStream() {
        return this == LIVE_STREAM;
    }

    boolean isExpandable() {
        return this == PLAYLIST || this == FEED;
    }

    /**
     * Reads a name such as "live_stream" in any case; anything unknown is a plain track.
     */
    static TrackType parse(String name) {
        // An unknown name throws IllegalArgumentException and a null one NullPointerException;
        // both are caught here and give TRACK.
        try {
            // Only outer spaces are trimmed: "live stream" is not LIVE_STREAM.
            return valueOf(name.trim().toUpperCase(Locale.US));
        } catch (RuntimeException e) {
            return TRACK;
        }
    }
}
