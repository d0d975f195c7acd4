/*
 * Receives playback broadcasts from the audio service and mirrors them on the episode screen.
 * STATE_CHANGED is applied only when it comes from player type 2 and concerns the track shown; in
 * every other case the seek bar, time and buttons are reset. A valid state first updates the cache
 * through updateCacheStatus, then the play and pause buttons, the blinking time label and the
 * status text. Position broadcasts move the seek bar and store the position in the cache, and
 * track changes make the screen load the new track.
 */
package com.mivorio.dev220552.app305530;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EpisodeAudioServiceReceiver extends BroadcastReceiver {
	
	final Podcast6844_Episode episode;
	
	public EpisodeAudioServiceReceiver(final Podcast6844_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev220552.app305530.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra("com.mivorio.dev220552.app305530.extra.STATE");
			// A missing player type reads as 0, which never equals 2, so such broadcasts take the
			// reset branch.
			int playerType = intent.getIntExtra("com.mivorio.dev220552.app305530.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev220552.app305530.extra.CURRENT_ITEM");

			// The player type and current item are checked because broadcasts
			// may concern other players or tracks.
			if (playerType == 2 && episode.playlist != null && currentItem != null && episode.playlist.getCurrentTrackIndex() == episode.currentTrack && currentItem.isSameItem(episode.playlist.getCurrentItem())) {
				// A null or unknown state name returns null and the whole broadcast is ignored,
				// without even the reset.
				PlaybackState playbackState = parsePlaybackState(state);
				if (playbackState == null) {
					return;
				}
				episode.updateCacheStatus(playbackState);
				episode.updatePlayPauseButtons(playbackState == PlaybackState.Playing);
				if (playbackState == PlaybackState.Playing) {
					// Update and start the progress bar
					episode.updateSeekBar();
					episode.stopBlinking();
					// The cache's own status takes priority, so a downloaded or streaming file
					// keeps that label; PLAYING is used only when the cache reports NONE.
					CacheState cacheState = episode.resolveStatus(episode.getCurrentFile(), CacheState.PLAYING);
					episode.setStatus(cacheState);
				} else if (playbackState == PlaybackState.Paused) {
					// Paused: the current time blinks
					episode.startBlinking();
					episode.setStatus(CacheState.PAUSED);
				} else if (playbackState == PlaybackState.Stopped) {
					episode.resetProgress();
					episode.stopBlinking();
					CacheState cacheState = episode.resolveStatus(episode.getCurrentFile(), CacheState.STOPPED);
					episode.setStatus(cacheState);
				} else if (playbackState == PlaybackState.Preparing) {
					episode.stopBlinking();
					if (episode.playlist != null) {
						AudioItem playlistItem = episode.playlist.getItem(episode.currentTrack);
						if (playlistItem != null) {
							if (!playlistItem.getSource().isLocal() && (episode.audioCache == null || !episode.audioCache.isCached(playlistItem.getUri()))) {
								episode.setStatusText(episode.getString(R.string.buffering));
							}
						}
					}
				}
				// The goto item is refreshed only while playing, after the status text has been
				// set.
				if (playbackState == PlaybackState.Playing) {
					episode.updateGotoItem();
				}
			} else {
				// The broadcast is for another player or track, so reset the progress display
				episode.resetProgress();
				episode.updatePlayPauseButtons(false);
				episode.stopBlinking();
			}
		} else if ("com.mivorio.dev220552.app305530.broadcast.POSITION_CHANGED".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev220552.app305530.extra.FILE");
			// isCurrentFile rejects null and empty names, so a broadcast without a file extra
			// changes nothing.
			if (episode.isCurrentFile(fileName)) {
				int seekPos = intent.getIntExtra("com.mivorio.dev220552.app305530.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null) {
					// Positions are milliseconds, the unit the seek bar maximum is set in, so a
					// position of 75000 puts the bar 75 seconds in.
					episode.seekBar.setProgress(seekPos);
					episode.setCurrentTimeText(TimeFormatter.formatMillis(seekPos));
				}
				if (episode.audioCache != null) {
					// The cache stores every reported position, which restoreProgress and
					// updateSeekBar later show when the track is reopened.
					episode.audioCache.setProgress(fileName, seekPos);
				}
			}
		} else if ("com.mivorio.dev220552.app305530.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// Nothing to update for now playing text changes
		} else if ("com.mivorio.dev220552.app305530.broadcast.TRACK_CHANGED".equals(action)) {
			int trackIndex = intent.getIntExtra("com.mivorio.dev220552.app305530.extra.TRACK_INDEX", -1);
			// A missing index arrives as -1; loadTrack changes nothing unless the playlist returns
			// an item for the index it gets.
			if (trackIndex != episode.currentTrack) {
				episode.loadTrack(trackIndex);
			}
		} else if ("com.mivorio.dev220552.app305530.broadcast.ERROR".equals(action)) {
			// The error status is shown only while the audio service is bound.
			if (episode.audioService != null) {
				episode.setStatus(CacheState.ERROR);
			}
		}
	}

	/**
	 * Maps a state name to its PlaybackState constant, returning null for a null or unknown name
	 * instead of letting valueOf throw.
	 */
	private static PlaybackState parsePlaybackState(String state) {
		if (state == null) {
			return null;
		}
		try {
			return PlaybackState.valueOf(state);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
	
}
