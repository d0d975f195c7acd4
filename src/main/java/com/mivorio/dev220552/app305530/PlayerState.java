/*
 * Lists the lifecycle states PlayerController tracks, including the transitional RELEASING state.
 */
package com.mivorio.dev220552.app305530;

public enum PlayerState {
    IDLE,
    ERROR,
    INITIALIZED,
    PREPARING,
    PREPARED,
    STARTED,
    STOPPED,
    PLAYBACK_COMPLETED,
    PAUSED,
    RELEASING,
    RELEASED;
}
