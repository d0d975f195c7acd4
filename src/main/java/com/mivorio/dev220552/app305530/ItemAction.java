package com.mivorio.dev220552.app305530;

/**
 * What tapping an entry of an RSS list does.
 */
enum ItemAction {
    /** Opens the entry on the list's content screen, in the app. */
    OPEN_LINK_IN_APP
}
