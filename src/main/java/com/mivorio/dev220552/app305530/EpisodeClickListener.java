/*
 * Passes every click straight to the episode screen's pausePlayback; the clicked view is not used.
 */
package com.mivorio.dev220552.app305530;

import android.view.View;

final class EpisodeClickListener implements View.OnClickListener {
	final Podcast6844_Episode episode;

	EpisodeClickListener(Podcast6844_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onClick(View v) {
		this.episode.pausePlayback();
	}
}
