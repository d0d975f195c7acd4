/*
 * Forwards MediaPlayer completion to the controller. It first marks the controller
 * PLAYBACK_COMPLETED and then calls the client's completion listener, if one is set.
 */
package com.mivorio.dev220552.app305530;

import android.media.MediaPlayer;

final class CompletionForwarder implements MediaPlayer.OnCompletionListener {
	final PlayerController controller;

	CompletionForwarder(PlayerController controller) {
		this.controller = controller;
	}

    @Override
    public final void onCompletion(MediaPlayer player) {
		this.controller.setState(PlayerState.PLAYBACK_COMPLETED);
		if (this.controller.completionListener != null) {
			this.controller.completionListener.onCompletion(player);
		}

	}
}
