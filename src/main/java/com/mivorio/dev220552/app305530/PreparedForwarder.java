/*
 * Forwards MediaPlayer's prepared callback to the controller. It marks the state PREPARED first,
 * then calls the client's prepared listener if one is set.
 */
package com.mivorio.dev220552.app305530;

import android.media.MediaPlayer;

final class PreparedForwarder implements MediaPlayer.OnPreparedListener {
	final PlayerController controller;

	PreparedForwarder(PlayerController controller) {
		this.controller = controller;
	}

    @Override
    public final void onPrepared(MediaPlayer player) {
		this.controller.setState(PlayerState.PREPARED);
		if (this.controller.preparedListener != null) {
			this.controller.preparedListener.onPrepared(player);
		}

	}
}
