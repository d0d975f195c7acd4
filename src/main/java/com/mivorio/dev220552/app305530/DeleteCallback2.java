/*
 * Receives whether a file delete succeeded, as reported by FileDeleteTask.
 */
package com.mivorio.dev220552.app305530;

public interface DeleteCallback2 {
    void onDeleted(boolean result);
}
