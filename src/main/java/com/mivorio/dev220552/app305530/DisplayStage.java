/*
 * Five constants with no fields or behaviour; only their names and order are defined.
 */
package com.mivorio.dev220552.app305530;

public enum DisplayStage {
    RUN_BEFORE_SHOWING,
    RUN_AFTER_SHOWING,
    RUN_ON_CLOSED,
    RUN_ON_CLOSED_OR_FAILED,
    HANDLED_BY_SUBCLASS;
}
