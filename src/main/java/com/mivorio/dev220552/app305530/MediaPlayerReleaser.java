/*
 * Runnable that releases the given MediaPlayer and clears its reference, so running it a second
 * time does nothing.
 */
package com.mivorio.dev220552.app305530;

import android.media.MediaPlayer;

final class MediaPlayerReleaser implements Runnable {
    private MediaPlayer player;

    MediaPlayerReleaser(MediaPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }

    }
}
