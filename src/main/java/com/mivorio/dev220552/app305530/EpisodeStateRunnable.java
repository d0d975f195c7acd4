/*
 * Refreshes the episode screen's status through the receiver's episode. A bound service's live
 * playing or paused state wins; otherwise the cache's stored status for the current file is shown.
 * The options menu is updated on every run.
 */
package com.mivorio.dev220552.app305530;

final class EpisodeStateRunnable implements Runnable {
	final EpisodeAudioCacheServiceReceiver receiver;

	EpisodeStateRunnable(EpisodeAudioCacheServiceReceiver episodeAudioCacheServiceReceiver) {
		this.receiver = episodeAudioCacheServiceReceiver;
	}

	@Override
	public final void run() {
		if (this.receiver.episode.audioService != null) {
			if (this.receiver.episode.audioService.isPlaying()) {
				this.receiver.episode.setStatus(CacheState.PLAYING);
			} else if (this.receiver.episode.audioService.isPaused()) {
				this.receiver.episode.setStatus(CacheState.PAUSED);
			} else if (this.receiver.episode.audioCache != null) {
				// A bound service that is neither playing nor paused falls back to the cache
				// status, the same as having no service.
				this.receiver.episode.setStatus(this.receiver.episode.audioCache.getStatus(this.receiver.episode.getCurrentFile()));
			}
		} else if (this.receiver.episode.audioCache != null) {
			this.receiver.episode.setStatus(this.receiver.episode.audioCache.getStatus(this.receiver.episode.getCurrentFile()));
		}
		// Runs even when neither service is available, in which case the status is left unchanged.
		this.receiver.episode.updateOptionsMenu();
	}
}
