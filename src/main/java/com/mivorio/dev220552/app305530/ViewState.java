/*
 * Lists five named states, Center through Reset, with no data attached.
 */
package com.mivorio.dev220552.app305530;

public enum ViewState {
    Center,
    Move,
    Zoom,
    Layout,
    Reset
}
