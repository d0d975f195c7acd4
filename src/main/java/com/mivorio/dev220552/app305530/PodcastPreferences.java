package com.mivorio.dev220552.app305530;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The podcast's settings, opened from the episode screen's menu: how an episode that is not
 * downloaded plays, and the analytics switch.
 */
public class PodcastPreferences extends SherlockPreferenceActivity {
	/**
	 * The key must match the one podcast_preferences uses.
	 */
	static final String PLAY_MODE = "podcast_play_mode";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.podcast_preferences);
		Analytics.addPreferences(this);
	}

	/**
	 * The chosen play mode; STREAM until one is chosen.
	 */
	static PlayMode getPlayMode(Context context) {
		String mode = PreferenceManager.getDefaultSharedPreferences(context).getString(PLAY_MODE, PlayMode.STREAM.name());
		// Any other stored value, an unknown name included, gives STREAM.
		return PlayMode.DOWNLOAD_AND_PLAY.name().equals(mode) ? PlayMode.DOWNLOAD_AND_PLAY : PlayMode.STREAM;
	}
}
