package com.mivorio.dev220552.app305530;

/**
 * Playback state of the audio service and of the playlist it plays; its name travels as
 * extra.STATE.
 */
public enum PlaybackState {
    /**
     * Playlist parcels these by name() and reads them back with valueOf, so both sides need the
     * same constant names.
     */
    Preparing,
    Playing,
    Paused,
    Stopped
}
