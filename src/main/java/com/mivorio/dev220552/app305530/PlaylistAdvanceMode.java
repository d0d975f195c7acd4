package com.mivorio.dev220552.app305530;

/**
 * AUTOMATIC moves on when an item ends; MANUAL moves only when asked to.
 */
public enum PlaylistAdvanceMode {
    AUTOMATIC,
    /**
     * Playlist.advance returns false for an item that ended in this mode.
     */
    MANUAL
}
