/*
 * Binds the episode screen to the audio cache service. On connect it loads the cache file, updates
 * the status for the current track, and restores that track's saved progress unless the playback
 * service is already on it. On disconnect it clears both the flag and the reference.
 */
package com.mivorio.dev220552.app305530;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection implements ServiceConnection {
	final Podcast6844_Episode episode;

	EpisodeCacheServiceConnection(Podcast6844_Episode episode) {
		this.episode = episode;
	}

	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
	 */
	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// cacheServiceBound is set even if getService returned null; in that case everything below
		// is skipped.
		this.episode.audioCache = (AudioCacheService) ((LocalBinder) service).getService();
		this.episode.cacheServiceBound = true;
		if (this.episode.audioCache != null) {
			this.episode.audioCache.requestItem("Podcast6844_cache.dat");

			if (this.episode.playlist != null) {
				AudioItem currentItem = this.episode.playlist.getItem(this.episode.currentTrack);

				if (currentItem != null) {
					this.episode.updateStatus(currentItem.getUri());
					if (this.episode.audioService != null) {
						boolean isCurrentTrack = false;
						if (this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) {
							// The track counts as current only when the service holds the same
							// playlist, sits at this index and is not stopped; in that case saved
							// progress is not restored over the live track.
							isCurrentTrack = this.episode.audioService.getCurrentTrackIndex() == this.episode.currentTrack && !this.episode.audioService.isStopped();
						}
						if (!isCurrentTrack) {
							this.episode.restoreProgress(currentItem.getUri());
						}
					} else {
						// With no playback service bound yet, saved progress is always restored.
						this.episode.restoreProgress(currentItem.getUri());
					}
				}
				// Runs whenever a playlist exists, even when the current item is null.
				this.episode.updateOptionsMenu();
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
	 */
	@Override
	public final void onServiceDisconnected(ComponentName className) {
		this.episode.cacheServiceBound = false;
		this.episode.audioCache = null;
	}
}
