/*
 * Each constant carries the set of PlayerState values in which the matching MediaPlayer call may
 * be made, and isAllowedIn answers whether a given state is one of them. NONE has an empty set, so
 * it is allowed in no state, and isValid tells it apart from every real command.
 */
package com.mivorio.dev220552.app305530;

import java.util.EnumSet;

import static com.mivorio.dev220552.app305530.PlayerState.ERROR;
import static com.mivorio.dev220552.app305530.PlayerState.IDLE;
import static com.mivorio.dev220552.app305530.PlayerState.INITIALIZED;
import static com.mivorio.dev220552.app305530.PlayerState.PAUSED;
import static com.mivorio.dev220552.app305530.PlayerState.PLAYBACK_COMPLETED;
import static com.mivorio.dev220552.app305530.PlayerState.PREPARED;
import static com.mivorio.dev220552.app305530.PlayerState.PREPARING;
import static com.mivorio.dev220552.app305530.PlayerState.STARTED;
import static com.mivorio.dev220552.app305530.PlayerState.STOPPED;

/**
 * The MediaPlayer calls the controller checks, each with the states MediaPlayer's valid-state
 * table allows it in.
 */
public enum PlayerCommand {
    NONE(EnumSet.noneOf(PlayerState.class)),
    SET_VOLUME(EnumSet.of(IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),
    SEEK_TO(EnumSet.of(PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),
    SET_DATA_SOURCE(EnumSet.of(IDLE)),
    SET_LOOPING(EnumSet.of(IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),
    IS_PLAYING(EnumSet.of(IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED)),
    /**
     * Allowed in PAUSED and PLAYBACK_COMPLETED as well as STARTED, so a second pause passes the
     * check. It is not allowed in PREPARED.
     */
    PAUSE(EnumSet.of(STARTED, PAUSED, PLAYBACK_COMPLETED)),
    RESET(EnumSet.of(IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED, ERROR)),
    /**
     * complementOf yields every PlayerState except RELEASED, so RELEASE passes in any state until
     * the player is released.
     */
    RELEASE(EnumSet.complementOf(EnumSet.of(PlayerState.RELEASED))),
    GET_CURRENT_POSITION(EnumSet.of(IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED)),
    GET_DURATION(EnumSet.of(PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED)),
    /**
     * Needs a data source set (INITIALIZED) or a stopped player, so isAllowedIn(PREPARED) is
     * false.
     */
    PREPARE_ASYNC(EnumSet.of(INITIALIZED, STOPPED)),
    START(EnumSet.of(PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),
    STOP(EnumSet.of(PREPARED, STARTED, STOPPED, PAUSED, PLAYBACK_COMPLETED));

    private final EnumSet<PlayerState> allowedStates;

    PlayerCommand(EnumSet<PlayerState> allowedStates) {
        this.allowedStates = allowedStates;
    }

    boolean isValid() {
        return this != NONE;
    }

    /**
     * For example, SEEK_TO.isAllowedIn(IDLE) is false and SEEK_TO.isAllowedIn(PAUSED) is true.
     */
    boolean isAllowedIn(PlayerState state) {
        return allowedStates.contains(state);
    }
}
