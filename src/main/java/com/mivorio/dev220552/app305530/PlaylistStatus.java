package com.mivorio.dev220552.app305530;

/**
 * Where a playlist manager's last load, expand or save got to; kept by name in its preferences
 * and sent as extra.STATUS.
 */
public enum PlaylistStatus {
    /**
     * Constants are stored and sent by name, so renaming or removing one breaks values already
     * saved.
     */
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
