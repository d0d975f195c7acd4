/*
 * Forwards MediaPlayer errors to the controller. It marks the state ERROR before the client's
 * error listener sees the error.
 */
package com.mivorio.dev220552.app305530;

import android.media.MediaPlayer;

final class ErrorForwarder implements MediaPlayer.OnErrorListener {
	final PlayerController controller;

	ErrorForwarder(PlayerController controller) {
		this.controller = controller;
	}

    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
		this.controller.setState(PlayerState.ERROR);
		// With no client listener set, the result is false, which tells MediaPlayer the error was
		// not handled.
		return this.controller.errorListener != null
				? this.controller.errorListener.onError(player, what, extra)
				: false;
	}
}
