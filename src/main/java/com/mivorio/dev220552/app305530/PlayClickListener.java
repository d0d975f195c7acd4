/*
 * On each click, starts playback in the episode screen's current playMode and records a Play
 * analytics event for this podcast.
 */
package com.mivorio.dev220552.app305530;

import android.view.View;

final class PlayClickListener implements View.OnClickListener {
	final Podcast6844_Episode episode;

	PlayClickListener(Podcast6844_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onClick(View v) {
		this.episode.playTrack(this.episode.playMode);
		Analytics.sendEvent("Podcast Episode", "Play", "Podcast6844");
	}
}
