/*
 * Binds the screen to the playback service. On connect it stores the service, marks it bound and
 * reconciles the screen's playlist with the service's. On disconnect it only clears the bound flag
 * and leaves the service reference in place.
 */
package com.mivorio.dev220552.app305530;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
	final Podcast6844 podcast;

	AudioServiceConnection(Podcast6844 podcast) {
		this.podcast = podcast;
	}

	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
	 */
	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// The cast assumes the binder is a LocalBinder whose service is an AudioService; any other
		// binder throws ClassCastException.
		this.podcast.audioService = (AudioService) ((LocalBinder) service).getService();
		this.podcast.audioServiceBound = true;
		this.podcast.updatePlaybackUi();
		if (this.podcast.playlist != null && this.podcast.audioService != null) {
			Playlist servicePlaylist = this.podcast.audioService.getPlaylist();
			// An absent or empty service playlist is replaced by the screen's. A non-empty one is
			// adopted only when hasSameItems matches; otherwise the service keeps its own playlist
			// untouched.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				this.podcast.audioService.setPlaylist(this.podcast.playlist);
				this.podcast.audioService.setPlayerType(2);
				this.podcast.audioService.setRepeatMode(this.podcast.getCurrentRepeatMode());
			} else {
				if (this.podcast.playlist.hasSameItems(servicePlaylist)) {
					// After this, the screen and the list adapter refer to the same playlist
					// object the service holds.
					this.podcast.playlist = servicePlaylist;
					this.podcast.audioService.setPlayerType(2);
					this.podcast.audioService.setRepeatMode(this.podcast.getCurrentRepeatMode());

					EpisodeListAdapter adapter = (EpisodeListAdapter) this.podcast.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			}
			this.podcast.refreshPlaybackState();
			// The pending sync runs only after the playlist has been reconciled, so the view and
			// the list position are rebuilt from the adopted playlist.
			if (this.podcast.playlistNeedsSync) {
				this.podcast.syncPlaylistView();
				this.podcast.restoreListPosition();
			}
		}
		// Runs whether or not the screen has a playlist, so the menu is refreshed on every
		// connect.
		this.podcast.invalidateOptionsMenu();
	}

	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
	 */
	@Override
	public final void onServiceDisconnected(ComponentName className) {
		this.podcast.audioServiceBound = false;
	}
}
