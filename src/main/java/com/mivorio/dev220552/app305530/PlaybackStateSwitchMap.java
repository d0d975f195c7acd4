/*
 * Maps each PlaybackState ordinal to a case number from 1 to 4, for use in a switch. Any constant
 * not listed keeps 0. Catching NoSuchFieldError lets a missing constant leave its slot 0 instead
 * of failing class setup.
 */
package com.mivorio.dev220552.app305530;

final class PlaybackStateSwitchMap {
    static final int[] CASES_BY_ORDINAL = new int[PlaybackState.values().length];

    static {
        try {
            CASES_BY_ORDINAL[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            CASES_BY_ORDINAL[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            CASES_BY_ORDINAL[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            CASES_BY_ORDINAL[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
