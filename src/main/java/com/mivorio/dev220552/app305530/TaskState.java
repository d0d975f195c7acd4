package com.mivorio.dev220552.app305530;

/**
 * The course of a piece of work that another thread may cancel.
 */
public enum TaskState {
    PENDING,
    RUNNING,
    FINISHED,
    FAILED,
    CANCELLED
}
