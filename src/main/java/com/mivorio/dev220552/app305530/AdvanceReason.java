package com.mivorio.dev220552.app305530;

/**
 * Why the playlist moves on: the user asked for the next item, or the current one ended.
 */
public enum AdvanceReason {
    MANUAL,
    /**
     * Sent when the player finishes an item. A skip sends MANUAL.
     */
    COMPLETED
}
