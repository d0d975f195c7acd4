/*
 * Binds the screen to the audio cache service. On connect it loads the cache file, hands the
 * repeat mode on when the service plays this screen's playlist, attaches the cache as the
 * adapter's tracker and refreshes playback state. On disconnect it clears the bound flag, the
 * cache status and the tracker, but keeps the audioCacheService reference.
 */
package com.mivorio.dev220552.app305530;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
	final Podcast6844 podcast;

	CacheServiceConnection(Podcast6844 podcast) {
		this.podcast = podcast;
	}

	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
	 */
	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		this.podcast.audioCacheService = (AudioCacheService) ((LocalBinder) service).getService();
		this.podcast.audioCacheBound = true;
		// The cache file name is fixed and is the same one the episode screen's cache connection
		// requests.
		this.podcast.audioCacheService.requestItem("Podcast6844_cache.dat");
		if (this.podcast.audioService != null && this.podcast.playlist != null) {
			Playlist servicePlaylist = this.podcast.audioService.getPlaylist();
			// The screen's repeat mode is handed on only when the service plays this screen's own
			// playlist.
			if (this.podcast.playlist.isSamePlaylist(servicePlaylist)) {
				this.podcast.audioService.setRepeatMode(this.podcast.getCurrentRepeatMode());
			}
		}
        // The adapter may not exist yet, and a null adapter simply skips tracker setup.
        EpisodeListAdapter adapter = (EpisodeListAdapter)this.podcast.getListAdapter();
        if (adapter != null) {
        	adapter.setTracker(this.podcast.audioCacheService);
        }
        this.podcast.refreshPlaybackState();
	}

	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
	 */
	@Override
	public final void onServiceDisconnected(ComponentName className) {
		this.podcast.audioCacheBound = false;
		this.podcast.clearCacheStatus();
        EpisodeListAdapter adapter = (EpisodeListAdapter)this.podcast.getListAdapter();
        if (adapter != null) {
        	// Detaching the tracker stops the list from using a service that has disconnected.
        	adapter.setTracker(null);
        }
	}
}
