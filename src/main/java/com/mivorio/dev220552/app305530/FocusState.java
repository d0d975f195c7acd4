package com.mivorio.dev220552.app305530;

/**
 * Whether the audio service holds audio focus, and if not, whether it may keep playing quietly.
 */
public enum FocusState {
    Focused,
    /**
     * Focus lost with no allowance to keep playing.
     */
    NoFocusNoDuck,
    NoFocusCanDuck
}
