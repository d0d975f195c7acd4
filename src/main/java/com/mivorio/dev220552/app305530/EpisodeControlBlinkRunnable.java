package com.mivorio.dev220552.app305530;

import android.view.View;

/**
 * Blinks the current-time label; showTimeNext holds the next visibility and is toggled on each run.
 */
final class EpisodeControlBlinkRunnable implements Runnable {
	final Podcast6844_Episode episode;

	EpisodeControlBlinkRunnable(Podcast6844_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		if (this.episode.currentTimeText != null) {
			if (this.episode.showTimeNext) {
				this.episode.currentTimeText.setVisibility(View.VISIBLE);
			} else {
				this.episode.currentTimeText.setVisibility(View.INVISIBLE);
			}
			this.episode.showTimeNext = !this.episode.showTimeNext;
		}
	}
}
