/*
 * AudioService subclass that supplies soundboard action strings, notification id 1 and the
 * media-playback foreground type. onStartCommand sends each known action to a playback method of
 * the superclass. All playback callbacks are left empty.
 */
package com.mivorio.dev220552.app305530;

import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {
	
	@Override
	public final String getStopAction() {
		return "com.mivorio.dev220552.app305530.soundboard.action.STOP";
	}

	@Override
	public final String getSkipAction() {
		return "com.mivorio.dev220552.app305530.soundboard.action.SKIP";
	}

	@Override
	public final String getPlayAction() {
		return "com.mivorio.dev220552.app305530.soundboard.action.PLAY";
	}

	@Override
	public final String getRewindAction() {
		return "com.mivorio.dev220552.app305530.soundboard.action.REWIND";
	}

	@Override
	public final String getPauseAction() {
		return "com.mivorio.dev220552.app305530.soundboard.action.PAUSE";
	}

	@Override
	final int getNotificationId() {
		return 1;
	}
	
	@Override
	final void updateFocusState() {
		// Focus is requested only when it is not already held and an audioFocus object exists. A
		// refused request leaves the state as it was, so the next call tries again.
		if(focusState != FocusState.Focused && audioFocus != null) {
			if(audioFocus.requestFocus(AudioManager.STREAM_MUSIC)) {
				focusState = FocusState.Focused;
			}
		}
	}
	
	@Override
	final int getForegroundType() {
		return ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK;
	}
	
	@Override
	protected final void onPlaybackComplete() {
	}
	
	@Override
	protected final void onPlaybackError() {
	}
	
	@Override
	protected final void onPlaybackPaused() {
	}
	
	@Override
	protected final void onUrlChanged(final String newUrl) {
		
	}
	
	@Override
	protected final void onProgressChanged(final String episodeUrl, final long progress) {
		
	}
	
	@Override
	protected final void onBufferingUpdate() {
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return new LocalBinder<SoundboardService>(this);
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// A null intent does nothing.
		if (intent != null) {
			final String action = intent.getAction();
			
			if ("com.mivorio.dev220552.app305530.soundboard.action.PLAY".equals(action)) {
				playFromIntent(intent);
			} else if ("com.mivorio.dev220552.app305530.soundboard.action.PAUSE".equals(action)) {
				pause(true);
			} else if ("com.mivorio.dev220552.app305530.soundboard.action.SKIP".equals(action)) {
				skip();
			} else if ("com.mivorio.dev220552.app305530.soundboard.action.STOP".equals(action)) {
				stop();
			} else if ("com.mivorio.dev220552.app305530.soundboard.action.REWIND".equals(action)) {
				rewind();
			} else if ("com.mivorio.dev220552.app305530.soundboard.action.URL".equals(action)) {
				handleUrlIntent(intent);
			} else if ("com.mivorio.dev220552.app305530.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
				pauseIfPlaying();
			} else if ("com.mivorio.dev220552.app305530.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
				playIfPaused(intent);
			}
		}
		
		// START_NOT_STICKY: if the process is killed, the service is not restarted just to receive
		// a null intent.
		return START_NOT_STICKY;
	}

	@Override
	public void onPrepared(final MediaPlayer mp) {
		setPlaybackState(PlaybackState.Playing);
		// The notification text is the track title followed by the localized "playing" string in
		// parentheses.
		updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
		
		startPlayback();
	}
		
	@Override
	final void playFromIntent(final Intent intent) {
		// Tracing the code: when a track is already playing and the player allows seeking, the
		// current playback jumps back to 0 before super handles the new intent.
		if ((playbackState == PlaybackState.Playing) && (player != null) && (player.isCommandAllowed(PlayerCommand.SEEK_TO))) {
			player.seekTo(0);
		}

		super.playFromIntent(intent);
	}
}
