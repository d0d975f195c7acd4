/*
 * Receives broadcasts from the audio cache service for the episode screen and applies only those
 * about the episode it currently shows. Each branch picks an intent action and reads a file or URL
 * extra. It compares that extra with episode.getCurrentFile() before changing anything, so events
 * for other episodes fall through. Status changes go through episode.setStatus or setStatusText,
 * and most branches then call updateOptionsMenu so the download, cancel and delete items follow
 * the cache. When a finished download carries the autoplay extra, playback is started through
 * episode.startAudioService, seeking to the position the cache recorded.
 */
package com.mivorio.dev220552.app305530;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class EpisodeAudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * Screen whose package-private fields and methods every branch reads and updates; it is fixed
	 * for the receiver's whole life.
	 */
	final Podcast6844_Episode episode;
	
	public EpisodeAudioCacheServiceReceiver(final Podcast6844_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// LOADED reports a cache file read in; only the file name that the episode screen saves in
		// onStop leads to a menu refresh.
		if ("com.mivorio.dev220552.app305530.AudioCache.broadcast.LOADED".equals(action)) {
			String cacheName = intent.getStringExtra("com.mivorio.dev220552.app305530.extra.FILENAME");
			if (cacheName != null && cacheName.equals("Podcast6844_cache.dat")) {
				episode.updateOptionsMenu();
			}
		} else if ("com.mivorio.dev220552.app305530.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String fromUrl = intent.getStringExtra("com.mivorio.dev220552.app305530.extra.FROM_URI");
			if (fromUrl != null && fromUrl.length() > 0) {
				if (fromUrl.equals(episode.getCurrentFile())) {
					episode.updateOptionsMenu();
				}
			}
		} else if ("com.mivorio.dev220552.app305530.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev220552.app305530.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			// A finished download and a file that was already cached are handled alike: the
			// progress bar is hidden, then the item either starts playing or is marked downloaded.
			String fromUrl = intent.getStringExtra("com.mivorio.dev220552.app305530.extra.FROM_URI");
			if (fromUrl != null && fromUrl.length() > 0) {
				if (fromUrl.equals(episode.getCurrentFile())) {
					// The progress bar field is filled lazily, so it can still be null if no
					// PROGRESS broadcast has looked it up; it stays null when the layout has no
					// such view.
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress); 
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
					episode.updateOptionsMenu();
					
					// A missing extra counts as false, so only a request made with autoplay leads
					// to playback here.
					boolean playNow = intent.getBooleanExtra("com.mivorio.dev220552.app305530.extra.AUTOPLAY", false);
					if (playNow) {
						Intent msgIntent = new Intent("com.mivorio.dev220552.app305530.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
						episode.setStatus(CacheState.PLAYING);
						if (fromUrl != null && episode.audioCache != null && episode.playlist != null) {
							// Playback starts from the resume point kept in the cache.
							int seekPos = episode.audioCache.getProgress(fromUrl);
							// A stored position of 0 or less is not sent and playback starts at
							// the beginning; a stored 90000 is sent as SEEK_TO 90000, the same
							// millisecond unit the seek bar uses.
							if (seekPos > 0) {
								msgIntent.putExtra("com.mivorio.dev220552.app305530.extra.SEEK_TO", seekPos);
							}
							episode.audioCache.setStatus(fromUrl, CacheState.PLAYING);
						}
						msgIntent.putExtra("com.mivorio.dev220552.app305530.extra.TRACK_INDEX", episode.currentTrack);
						msgIntent.putExtra("com.mivorio.dev220552.app305530.extra.PLAYER_TYPE", 2);
					    episode.startAudioService(msgIntent);
					} else {
						// Without autoplay the item is marked downloaded; when the service is
						// bound, its current position is stored together with the status in one
						// call.
						episode.setStatus(CacheState.DOWNLOADED);
						if (fromUrl != null && episode.audioCache != null && episode.playlist != null) {
							// -1 stands for no known position and is kept when the audio service
							// is not bound, so only the status is written.
							int seekPos = -1;
							if (episode.audioService != null) {
								seekPos = episode.audioService.getCurrentPosition();
							}
							if (seekPos != -1) {
								episode.audioCache.setProgressStatus(fromUrl, seekPos, CacheState.DOWNLOADED);
							} else {
								episode.audioCache.setStatus(fromUrl, CacheState.DOWNLOADED);
							}
						}
					}
				}
			}
		} else if ("com.mivorio.dev220552.app305530.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUrl = intent.getStringExtra("com.mivorio.dev220552.app305530.extra.FROM_URI");
			if (fromUrl != null && fromUrl.length() > 0) {
				if (fromUrl.equals(episode.getCurrentFile())) {
					episode.setStatusText(context.getString(R.string.status_deleted));
					if (episode.handler != null) {
						// The deleted text is shown first; a runnable built from this receiver is
						// posted on the screen's handler to run 4500 ms later.
						episode.handler.postDelayed(new EpisodeStateRunnable(this), 4500);
					}
					Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.mivorio.dev220552.app305530.AudioCache.broadcast.CANCELLED".equals(action)) {
			// The cache service's CANCELLED event is matched through its FILENAME extra, compared
			// with the current track's URI.
			String fromUrl = intent.getStringExtra("com.mivorio.dev220552.app305530.extra.FILENAME");
			if (fromUrl != null && fromUrl.length() > 0) {
				if (fromUrl.equals(episode.getCurrentFile())) {
					episode.setStatus(CacheState.CANCELLED);
					episode.updateOptionsMenu();
				}
			}
		} else if ("com.mivorio.dev220552.app305530.AudioCache.broadcast.ERROR".equals(action)) {
			String fromUrl = intent.getStringExtra("com.mivorio.dev220552.app305530.extra.FILE");
			if (fromUrl != null && fromUrl.length() > 0) {
				if (fromUrl.equals(episode.getCurrentFile())) {
					// A non-empty error message is shown in place of the generic label;
					// setStatus(ERROR) runs only when no message came with the broadcast.
					boolean statusTextSet = false;
					String error = intent.getStringExtra("com.mivorio.dev220552.app305530.extra.ERROR_MESSAGE");
					if (error != null && error.length() > 0) {
						episode.setStatusText(context.getString(R.string.error_message, error));
						statusTextSet= true;
					}
					if (statusTextSet == false) {
						episode.setStatus(CacheState.ERROR);
					}
					episode.updateOptionsMenu();
				}
			}
		} else if ("com.mivorio.dev220552.app305530.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev220552.app305530.extra.FILE");
			if (fileName != null && fileName.length() > 0) {
				if (fileName.equals(episode.getCurrentFile())) {
					String stateString = intent.getStringExtra("com.mivorio.dev220552.app305530.extra.STATUS");
					if (stateString != null) {
						CacheState state;
						// valueOf throws for a name that is not a CacheState constant; the
						// broadcast is then dropped with no change to the screen or menu.
						try {
							state = CacheState.valueOf(stateString);
						} catch (IllegalArgumentException e) {
							return;
						}
						episode.setStatus(state);
						episode.updateOptionsMenu();
					}
				}
			}
		}
	}
	
}
