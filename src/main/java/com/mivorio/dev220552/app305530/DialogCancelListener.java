/*
 * Clears showingTrackInfo when the dialog is cancelled, so the screen no longer treats the track
 * info as shown.
 */
package com.mivorio.dev220552.app305530;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Podcast6844 podcast;

    DialogCancelListener(Podcast6844 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.podcast.showingTrackInfo = false;
    }
}
