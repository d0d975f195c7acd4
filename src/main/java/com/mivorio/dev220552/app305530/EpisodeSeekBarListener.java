/*
 * Turns user drags on the seek bar into a seek on the service, but only when the service plays
 * this screen's playlist at this track. The time label and the stored cache progress are updated
 * for every user drag. Touch start and stop events do nothing.
 */
package com.mivorio.dev220552.app305530;

import android.widget.SeekBar;

final class EpisodeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Podcast6844_Episode episode;

	EpisodeSeekBarListener(Podcast6844_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Changes made in code arrive with fromUser false and are ignored, as are all changes
		// while no service is bound.
		if (fromUser && this.episode.audioService != null) {
			boolean onServicePlaylist = this.episode.playlist != null && this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist());
			boolean isCurrentTrack = false;
			if (onServicePlaylist) {
				isCurrentTrack = this.episode.audioService.getCurrentTrackIndex() == this.episode.currentTrack;
			}
			if (isCurrentTrack) {
				this.episode.audioService.seekTo(progress);
			}
			this.episode.setCurrentTimeText(TimeFormatter.formatMillis(progress));

			if (this.episode.audioCache != null) {
				// Progress is saved per file even when no seek happened, so restoreProgress can
				// later pick up the dragged point for a track that is not playing.
				this.episode.audioCache.setProgress(this.episode.getCurrentFile(), progress);
			}
		}
	}
}
