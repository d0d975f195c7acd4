/*
 * Lists two play modes, STREAM and DOWNLOAD_AND_PLAY.
 */
package com.mivorio.dev220552.app305530;

enum PlayMode {
    STREAM,
    DOWNLOAD_AND_PLAY
}
