/*
 * Binds the episode screen to the playback service and reconciles playlists. If the screen has a
 * playlist, an empty service is given it, a service with the same items is adopted, and a service
 * with other items is overwritten only when it is not preparing, playing or paused. If the screen
 * has no playlist, it adopts the service's playlist when the player type is 2 and the playlist
 * belongs to this screen class, then loads that playlist's current track. Disconnect clears the
 * flag and the reference.
 */
package com.mivorio.dev220552.app305530;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection implements ServiceConnection {
	final Podcast6844_Episode episode;

	EpisodeServiceConnection(Podcast6844_Episode episode) {
		this.episode = episode;
	}

	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
	 */
	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		this.episode.audioService = (AudioService) ((LocalBinder) service).getService();
		if (this.episode.audioService != null) {
			this.episode.serviceBound = true;
			// The seek bar is updated before any of the playlist changes below.
			this.episode.updateSeekBar();
			if (this.episode.playlist != null) {
				Playlist servicePlaylist = this.episode.audioService.getPlaylist();

				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					this.episode.audioService.setPlaylist(this.episode.playlist);
					this.episode.audioService.setPlayerType(2);
				} else {
					if (this.episode.playlist.hasSameItems(servicePlaylist)) {
						this.episode.playlist = servicePlaylist;
					} else {
						PlaybackState state = servicePlaylist.getPlaybackState();
						// A different playlist that is preparing, playing or paused is left
						// running; any other state lets the screen's playlist replace it.
						if (state != PlaybackState.Preparing && state != PlaybackState.Playing && state != PlaybackState.Paused) {
							this.episode.audioService.setPlaylist(this.episode.playlist);
							this.episode.audioService.setPlayerType(2);
						}
					}
				}
				this.episode.invalidateOptionsMenu();

				if (this.episode.audioService != null) {
					// Paused on this exact track: the paused time blinks.
					if (this.episode.playlist.getCurrentTrackIndex() == this.episode.currentTrack && this.episode.audioService.getState() == PlaybackState.Paused) {
						AudioItem serviceItem = this.episode.playlist.getCurrentItem();
						if (serviceItem != null && serviceItem.isSameItem(this.episode.audioService.getCurrentItem())) {
							this.episode.startBlinking();
						}
					}
				}
			} else {
				Playlist servicePlaylist = this.episode.audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() > 0 && this.episode.audioService.getPlayerType() == 2) {
					String screenClassName = this.episode.getClass().getName();
					// Matches on equality or containment. For example, an owner name of
					// Podcast6844_Episode matches the full name
					// com.mivorio.dev220552.app305530.Podcast6844_Episode.
					if (screenClassName.equals(servicePlaylist.getOwnerClassName()) || screenClassName.contains(servicePlaylist.getOwnerClassName())) {
						this.episode.playlist = servicePlaylist;
						// The screen opens on whichever track the adopted playlist is currently
						// at.
						this.episode.loadTrack(this.episode.playlist.getCurrentTrackIndex());
					}
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
	 */
	@Override
	public final void onServiceDisconnected(ComponentName className) {
		this.episode.serviceBound = false;
		this.episode.audioService = null;
	}
}
