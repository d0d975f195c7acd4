/*
 * Self-rescheduling tick that moves the seek bar and time label to the service's position while
 * playback is on this screen's track. It reposts itself every second only while the service is
 * playing.
 */
package com.mivorio.dev220552.app305530;

final class EpisodeProgressUpdateRunnable implements Runnable {
	final Podcast6844_Episode episode;

	EpisodeProgressUpdateRunnable(Podcast6844_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		if (this.episode.seekBar != null) {
			// Nothing is updated or reposted when the seek bar is null, or when the service is
			// neither playing nor paused.
			if (this.episode.audioService != null && (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused())) {
				boolean onServicePlaylist = this.episode.playlist != null && this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist());
				boolean isCurrentTrack = false;
				if (onServicePlaylist) {
					isCurrentTrack = this.episode.audioService.getCurrentTrackIndex() == this.episode.currentTrack;
				}
				if (isCurrentTrack) {
					int position = this.episode.audioService.getCurrentPosition();
					// A position of zero or below shows as progress 0 and the text 0:00.
					if (position > 0) {
						this.episode.seekBar.setProgress(position);
						this.episode.setCurrentTimeText(TimeFormatter.formatMillis(position));
					} else {
						this.episode.seekBar.setProgress(0);
						this.episode.setCurrentTimeText("0:00");
					}
				}
				if (this.episode.audioService.isPlaying()) {
					// Reposts even when another track is playing. While paused, it does a single
					// update and the loop ends until it is posted again.
					this.episode.seekBar.postDelayed(this.episode.progressUpdater, 1000L);
				}
			}
		}
	}
}
