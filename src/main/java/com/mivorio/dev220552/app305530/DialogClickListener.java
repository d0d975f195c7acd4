/*
 * Clears showingTrackInfo on any button click, whichever button was pressed, just as a cancel
 * does.
 */
package com.mivorio.dev220552.app305530;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Podcast6844 podcast;

    DialogClickListener(Podcast6844 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.podcast.showingTrackInfo = false;
    }
}
