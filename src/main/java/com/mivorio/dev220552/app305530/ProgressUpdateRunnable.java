/*
 * Periodic tick that copies the service's position into the progress bar and time label, reposting
 * itself every second while playing. If the progress bar is null, it redraws the playback UI
 * instead.
 */
package com.mivorio.dev220552.app305530;

final class ProgressUpdateRunnable implements Runnable {
	final Podcast6844 podcast;

	ProgressUpdateRunnable(Podcast6844 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (this.podcast.audioService != null) {
			if (this.podcast.progressBar != null) {
				int position = this.podcast.audioService.getCurrentPosition();
				// A position of -1 shows as 0:00 rather than as a formatted time.
				if (position != -1) {
					this.podcast.progressBar.setProgress(position);
					this.podcast.setCurrentTime(TimeFormatter.formatMillis(position));
				} else {
					this.podcast.progressBar.setProgress(position);
					this.podcast.setCurrentTime("0:00");
				}
				if (this.podcast.audioService.isPlaying()) {
					// Once playback is paused or stopped, the loop ends after this update.
					this.podcast.progressBar.postDelayed(this.podcast.positionUpdater, 1000L);
				}
			} else {
				this.podcast.updatePlaybackUi();
			}
		}
	}
}
