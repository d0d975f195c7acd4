/*
 * On cancel, stops any running track-info task, resets and clears the track info, and removes
 * dialog 3; with no task, nothing happens.
 */
package com.mivorio.dev220552.app305530;

import android.content.DialogInterface;

final class LoadingCancelListener implements DialogInterface.OnCancelListener {
    final Podcast6844 podcast;

    LoadingCancelListener(Podcast6844 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.podcast.trackInfoTask != null) {
            this.podcast.trackInfoTask.cancel(true);
            this.podcast.resetTrackInfo();
            this.podcast.clearTrackInfo();
            this.podcast.removeDialog(3);
        }
    }
}
