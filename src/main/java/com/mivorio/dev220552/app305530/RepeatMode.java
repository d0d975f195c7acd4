package com.mivorio.dev220552.app305530;

/**
 * What happens at the end of an item: move on and stop after the last, repeat the item, or wrap
 * around to the first.
 */
public enum RepeatMode {
    /**
     * Every loaded or expanded playlist is set to this value.
     */
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
