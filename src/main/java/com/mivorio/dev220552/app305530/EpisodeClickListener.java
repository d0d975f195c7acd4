package com.mivorio.dev220552.app305530;

import android.view.View;

final class EpisodeClickListener implements View.OnClickListener {
	final Podcast6844_Episode episode;

	private EpisodeClickListener(Podcast6844_Episode episode) {
		this.episode = episode;
	}

	/**
	 * The byte argument is ignored; it only selects this constructor.
	 */
	EpisodeClickListener(Podcast6844_Episode episode, byte marker) {
		this(episode);
	}

	@Override
	public final void onClick(View v) {
		// A click pauses playback.
		this.episode.pausePlayback();
	}
}
