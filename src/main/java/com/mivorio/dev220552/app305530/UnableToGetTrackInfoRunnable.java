/*
 * Removes dialog 3 and shows a long toast saying track info could not be obtained; no track-info
 * fields are changed.
 */
package com.mivorio.dev220552.app305530;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable implements Runnable {
    final Podcast6844 podcast;

    UnableToGetTrackInfoRunnable(Podcast6844 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
