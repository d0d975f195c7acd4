package com.mivorio.dev220552.app305530;

/**
 * The order in which a playlist's items play.
 */
public enum PlaybackOrder {
    SEQUENTIAL,
    /**
     * Playlist steps through a shuffled order of the item indexes instead of list order.
     */
    SHUFFLE
}
