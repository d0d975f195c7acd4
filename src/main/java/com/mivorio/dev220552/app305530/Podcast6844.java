/*
 * Lists a podcast's episodes. onCreate asks the Podcast6844_PlaylistManager service to LOAD the
 * saved playlist file, and the manager's broadcasts drive the screen: a loaded or expanded
 * playlist is shown, while a failed load starts an EXPAND from the track arrays with a save
 * afterwards. While started, the activity binds AudioService and AudioCacheService; audioService
 * and audioCacheService are null until those bindings supply them, and onStop clears them. Player
 * and cache broadcasts refresh the mini player and run CacheUpdateTask for the rows. A long press
 * reads an episode's tags in a MetadataExtractorTask behind progress dialog 3 and shows the result
 * in dialog 2.
 */
package com.mivorio.dev220552.app305530;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * The podcast's episode list: the playlist that Podcast6844_PlaylistManager loads (or expands from
 * the feed the Podcast6844_track_* arrays name), a row per episode with its cache status, a mini
 * player for what plays, and the track info of an episode (long press). A tap opens the episode.
 */
public class Podcast6844 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Prefix of every intent action, extra and broadcast name built in this class.
	 */
	private static final String X = "com.mivorio.dev220552.app305530.";
	/**
	 * Id of the empty playlist that expandPlaylist publishes.
	 */
	private static final String PLAYLIST_ID = "Podcast6844/podcast_playlist_305530_220552_6844";
	/**
	 * File named to the manager both for LOAD and for EXPAND with saving.
	 */
	private static final String PLAYLIST_FILE = "Podcast6844_playlist.json";
	/**
	 * Cache service file, saved in onStop; an AudioCache LOADED broadcast for any other file name
	 * is ignored.
	 */
	private static final String CACHE_FILE = "Podcast6844_cache.dat";

	/**
	 * Static, so every instance of this activity shares it.
	 */
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();

	AudioService audioService;
	boolean audioServiceBound;
	AudioCacheService audioCacheService;
	boolean audioCacheBound;
	/**
	 * The playlist shown; after showPlaylist this may be the service's own instance.
	 */
	Playlist playlist;
	/** A playlist came before the audio service was bound: its connection shows the list again. */
	boolean playlistNeedsSync;
	/** The time label's next visibility while it blinks (paused). */
	boolean showTimeNext;
	TextView timeCurrentView;
	ProgressBar progressBar;
	/**
	 * Posted on progressBar's queue; updatePlaybackUi and onStop remove pending posts of it.
	 */
	final Runnable positionUpdater = new ProgressUpdateRunnable(this);
	/**
	 * Started while the player is paused, and stopped otherwise and in onStop.
	 */
	private final ListenerHolder blinker = new ListenerHolder(new ControlBlinkRunnable(this));

	// The track info dialog (2) and the task that reads the tags while dialog 3 shows.
	boolean showingTrackInfo;
	BackgroundTask trackInfoTask;
	String trackInfoTitle = "";
	String trackInfoArtist = "";
	String trackInfoAlbum = "";
	String trackInfoYear = "";
	String trackInfoShoutcast = "";
	String trackInfoDescription = "";
	/**
	 * Saved from dialog 2's scroll view in onSaveInstanceState and restored in onCreate.
	 */
	int trackInfoScrollY;
	private View trackInfoView;

	/**
	 * Read in onCreate only when there is an action bar, otherwise it stays -1; onStart passes it
	 * back to the navigation.
	 */
	private int selectedIndex = -1;
	private final ServiceConnection audioConnection = new AudioServiceConnection(this);
	private final ServiceConnection cacheConnection = new CacheServiceConnection(this);
	/**
	 * A new receiver is made in each onStart and unregistered in onStop.
	 */
	private BroadcastReceiver receiver;
	/**
	 * refreshPlaybackState cancels the previous task before starting another, so only the newest
	 * one is tracked.
	 */
	private CacheUpdateTask cacheUpdateTask;
	/**
	 * Main-looper handler; the track-info runnables are posted so that they run after the menu
	 * callback has returned.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		stub.setLayoutResource(R.layout.podcast_controls_podcast6844);
		// The controls exist only after the stub is inflated, so the time, progress and button
		// lookups must come after it.
		stub.inflate();
		timeCurrentView = (TextView) findViewById(R.id.time_current);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		// All three buttons share onClick, which tells them apart by view id.
		for (int id : new int[] { R.id.play, R.id.pause, R.id.stop }) {
			findViewById(id).setOnClickListener(this);
		}

		Analytics.setContext(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			selectedIndex = ActionBarHelper.getSelectedNavigationIndex(this);
			ActionBarHelper.setDisplayOptions(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.setupNavigation(this, actionBar, selectedIndex);
		}
		ImageLoader.loadIntoView((ImageView) findViewById(R.id.background_image), getResources(), R.drawable.podcast6844_background_image);
		// A long press on a row opens the context menu built in onCreateContextMenu.
		registerForContextMenu(getListView());

		// After recreation the track-info texts come back so that dialog 2 can show them again.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY");
		}

		// The saved playlist is used for a day; after that, or without one, the feed is read again.
		if (!Podcast6844_PlaylistManager.isLoadingOrExpanding(this)) {
			// Skipped when a load or expand is already running, for example after a rotation; the
			// result arrives through the receiver registered in onStart.
			Intent load = new Intent(X + "Podcast6844.PlaylistManager.action.LOAD", null, this, Podcast6844_PlaylistManager.class);
			load.putExtra(X + "PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
			// 86400000 ms is 24 × 60 × 60 × 1000.
			load.putExtra(X + "PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
			startService(load);
		}
		// The volume keys change the music stream while this screen shows.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager2.onActivityCreated(this);
	}

	/**
	 * Publishes an empty playlist with the podcast's id and asks the manager to fill it from the
	 * track arrays (the feed) and save it.
	 */
	private void expandPlaylist() {
		// The builder takes this activity's class as owner; with no entries build() reads nothing,
		// and a fresh builder is not cancelled, so a playlist is returned.
		Podcast6844_PlaylistManager.setLoadedPlaylist(new PlaylistBuilder(this).setId(PLAYLIST_ID).build());
		Intent expand = new Intent(X + "Podcast6844.PlaylistManager.action.EXPAND", null, this, Podcast6844_PlaylistManager.class);
		// Only resource ids travel in the intent; the manager reads the arrays itself.
		expand.putExtra(X + "PlaylistManager.extra.FILES_RES_ID", R.array.Podcast6844_track_files);
		expand.putExtra(X + "PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast6844_track_titles);
		expand.putExtra(X + "PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast6844_track_descriptions);
		expand.putExtra(X + "PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast6844_track_types);
		expand.putExtra(X + "PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		// FILENAME is the same file that onCreate's LOAD names.
		expand.putExtra(X + "PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(expand);
	}

	/**
	 * Shows a loaded or expanded playlist, as the service's own instance when it holds the same
	 * episodes, so that both follow one current item.
	 */
	private void showPlaylist(Playlist loaded) {
		playlist = loaded;
		// When the service already holds a playlist with the same items, its instance replaces the
		// loaded copy.
		if (audioService != null && loaded.hasSameItems(audioService.getPlaylist())) {
			playlist = audioService.getPlaylist();
		}
		syncPlaylistView();
		restoreListPosition();
		// Set after syncPlaylistView, which clears it, so it stays true only while no audio
		// service is bound.
		playlistNeedsSync = audioService == null;
		refreshPlaybackState();
		updatePlaybackUi();
	}

	void syncPlaylistView() {
		playlistNeedsSync = false;
		EpisodeListAdapter adapter = (EpisodeListAdapter) getListAdapter();
		// The first playlist creates the adapter with the cache service as it is at that moment,
		// possibly null; later playlists only replace the adapter's playlist.
		if (adapter == null) {
			setListAdapter(new EpisodeListAdapter(this, playlist, audioCacheService));
		} else {
			adapter.setPlaylist(playlist);
		}
	}

	void restoreListPosition() {
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		// The position saved in onStop; the defaults 0 and 0 put the first row at the top.
		getListView().setSelectionFromTop(prefs.getInt("listIndex", 0), prefs.getInt("listTop", 0));
	}

	/** Brings the rows' cache states in line with the player and the files (CacheUpdateTask). */
	void refreshPlaybackState() {
		// Without both a playlist and the cache service nothing runs; a later broadcast or
		// playlist calls this again.
		if (playlist != null && audioCacheService != null) {
			if (cacheUpdateTask != null) {
				// cancel(true) also interrupts the task's thread if it is running.
				cacheUpdateTask.cancel(true);
			}
			cacheUpdateTask = new CacheUpdateTask(this);
			cacheUpdateTask.execute();
		}
	}

	/** The cache service is gone: no row reads it any more. */
	void clearCacheStatus() {
		if (cacheUpdateTask != null) {
			cacheUpdateTask.cancel(true);
		}
		audioCacheService = null;
	}

	/** The episode's downloaded file is still there to play. */
	boolean isFileReadable(String url) {
		// False while the cache service is unbound, or when the file at its path is missing or
		// unreadable.
		return audioCacheService != null && new File(audioCacheService.getFilePath(url)).canRead();
	}

	RepeatMode getCurrentRepeatMode() {
		// OFF until a playlist has arrived.
		return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
	}

	private boolean isServiceOnPlaylist() {
		// False while unbound or before a playlist; isSamePlaylist decides this, not hasSameItems.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * The mini player: the title, time and progress of the episode the service plays from this
	 * list; the time blinks while it is paused.
	 */
	void updatePlaybackUi() {
		// When the service plays another playlist, the mini player shows nothing of it.
		AudioItem item = isServiceOnPlaylist() ? audioService.getCurrentItem() : null;
		boolean playing = item != null && audioService.isPlaying();
		((TextView) findViewById(R.id.track_title)).setText(item != null ? item.getTitle() : "");
		// Play and pause swap, so exactly one of them is visible.
		findViewById(R.id.play).setVisibility(playing ? View.GONE : View.VISIBLE);
		findViewById(R.id.pause).setVisibility(playing ? View.VISIBLE : View.GONE);
		// Any pending update is dropped; it runs again only when the service has a prepared item.
		progressBar.removeCallbacks(positionUpdater);
		if (item != null && audioService.isPrepared()) {
			progressBar.setMax(audioService.getDuration());
			positionUpdater.run();
		} else {
			progressBar.setProgress(0);
			setCurrentTime("0:00");
		}
		// While paused the time label blinks; otherwise it is forced visible, since blinking may
		// have left it hidden.
		if (item != null && audioService.isPaused()) {
			blinker.start();
		} else {
			blinker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void setCurrentTime(String time) {
		timeCurrentView.setText(time);
	}

	/** The mini player's buttons act on the episode the service has from this list. */
	@Override
	public void onClick(View button) {
		// The buttons do nothing unless the service holds an item from this list.
		if (!isServiceOnPlaylist() || audioService.getCurrentItem() == null) {
			return;
		}
		// Any id other than play or pause is treated as stop.
		String action = button.getId() == R.id.play ? "PLAY" : button.getId() == R.id.pause ? "PAUSE" : "STOP";
		Intent intent = new Intent(X + "audio.action." + action, null, this, AudioService.class);
		if (button.getId() == R.id.play) {
			intent.putExtra(X + "extra.TRACK_INDEX", audioService.getCurrentTrackIndex());
			intent.putExtra(X + "extra.PLAYER_TYPE", 2);
			// The cache's stored position for this episode's URI, or 0 when the cache is unbound.
			int resumeAt = audioCacheService != null ? audioCacheService.getProgress(audioService.getCurrentItem().getUri()) : 0;
			// SEEK_TO is added only from stopped: with a stored 95000 a stopped player gets
			// SEEK_TO 95000, while a paused one gets none.
			if (audioService.isStopped() && resumeAt > 0) {
				intent.putExtra(X + "extra.SEEK_TO", resumeAt);
			}
		}
		startService(intent);
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// Published to the manager's static slot before the episode screen starts; only the index
		// travels in the intent.
		Podcast6844_PlaylistManager.setLoadedPlaylist(playlist);
		startActivity(new Intent(this, Podcast6844_Episode.class).putExtra("TRACK_INDEX", position));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The item id carries the row position, and onContextItemSelected uses it as the track
		// index.
		menu.add(0, ((AdapterView.AdapterContextMenuInfo) menuInfo).position, 0, R.string.audio_context_menu_track_info);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		AudioItem episode = playlist != null ? playlist.getItem(item.getItemId()) : null;
		// Dialog 3 is shown before any of the paths below is taken.
		showDialog(3);
		if (episode == null) {
			handler.post(new UnableToGetTrackInfoRunnable(this));
			return true;
		}
		// The tags are read from the downloaded file; an episode not downloaded shows its feed text.
		boolean cached = audioCacheService != null && audioCacheService.isCached(episode.getUri());
		// An uncached episode gets File(""), whose open throws, so it takes the IOException path
		// to TrackInfoErrorRunnable.
		File file = new File(cached ? audioCacheService.getFilePath(episode.getUri()) : "");
		try {
			// The descriptor covers the whole file, from offset 0 to file.length().
			AssetFileDescriptor afd = new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
			MetadataExtractorTask task = new MetadataExtractorTask(new TrackInfoCallback(this, episode));
			// Held while the tags are read; resetTrackInfo clears it.
			trackInfoTask = task;
			task.execute(afd);
		} catch (IOException e) {
			// Posted rather than run, so it runs after this callback returns.
			handler.post(new TrackInfoErrorRunnable(this, episode));
		}
		return true;
	}

	void clearTrackInfo() {
		trackInfoTitle = "";
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoShoutcast = "";
		trackInfoDescription = "";
		// The scroll offset is reset too, so a new dialog opens at the top.
		trackInfoScrollY = 0;
	}

	/** The tags' reading is over. */
	void resetTrackInfo() {
		trackInfoTask = null;
	}

	/** Fills dialog 2 with the track info; a row without a value is hidden. */
	void updateTrackInfoView() {
		// Before dialog 2 exists the values wait; onPrepareDialog calls this again.
		if (trackInfoView == null) {
			return;
		}
		((TextView) trackInfoView.findViewById(R.id.title_text)).setText(trackInfoTitle);
		showRow(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
		showRow(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
		showRow(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
		showRow(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
		showRow(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoDescription);
		ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
		// Posted so that the scroll applies after the new texts have been laid out.
		scrollView.post(new ScrollToPositionRunnable(this, scrollView));
	}

	private void showRow(int headingId, int lineId, int textId, String value) {
		// A null or empty value hides the heading, the line and the text together.
		int visibility = value != null && value.length() > 0 ? View.VISIBLE : View.GONE;
		trackInfoView.findViewById(headingId).setVisibility(visibility);
		trackInfoView.findViewById(lineId).setVisibility(visibility);
		((TextView) trackInfoView.findViewById(textId)).setText(value);
		trackInfoView.findViewById(textId).setVisibility(visibility);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ids: 0 from DialogHelper, 2 track info, 3 progress; any other id goes to the
		// superclass.
		switch (id) {
		case 0:
			return DialogHelper.createDialog(this);
		case 2:
			// Kept for updateTrackInfoView, and for saving the scroll offset.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogClickListener(this))
					.setOnCancelListener(new DialogCancelListener(this)).create();
		case 3:
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new LoadingCancelListener(this));
			return progress;
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 0) {
			DialogHelper.prepareDialog(dialog);
		} else if (id == 2) {
			// Each showing of dialog 2 refills it from the fields.
			updateTrackInfoView();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.podcast_list_options_menu, menu);
		ActionBarHelper.inflateMenu(getSupportMenuInflater(), menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			// Refresh always expands from the feed, whatever the saved file's age.
			expandPlaylist();
			return true;
		}
		if (item.getItemId() == R.id.preferences) {
			startActivity(new Intent(this, PodcastPreferences.class));
			return true;
		}
		return ActionBarHelper.handleOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		// The scroll offset is saved only once dialog 2 exists; otherwise onCreate reads the
		// default 0.
		if (trackInfoView != null) {
			outState.putInt("TrackInfoScrollY", trackInfoView.findViewById(R.id.scrollview).getScrollY());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActionBarHelper.setSelectedNavigationItem(getSupportActionBar(), selectedIndex);
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onBroadcast(intent);
			}
		};
		IntentFilter filter = new IntentFilter();
		// Manager results, player state and track changes, and cache events all reach onBroadcast.
		for (String action : new String[] { "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "ERROR" }) {
			filter.addAction(X + "Podcast6844.PlaylistManager.broadcast." + action);
		}
		filter.addAction(X + "broadcast.STATE_CHANGED");
		filter.addAction(X + "broadcast.TRACK_CHANGED");
		for (String action : new String[] { "STATUS_CHANGE", "DOWNLOADED", "DELETED", "LOADED" }) {
			filter.addAction(X + "AudioCache.broadcast." + action);
		}
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(receiver, filter);

		Intent audio = new Intent(X + "audio.action.START", null, getApplicationContext(), AudioService.class);
		audio.putExtra(X + "extra.PLAYER_TYPE", 2);
		// BIND_AUTO_CREATE creates the service if it is not running; PLAYER_TYPE 2 matches the
		// play intents in onClick.
		bindService(audio, audioConnection, Context.BIND_AUTO_CREATE);
		bindService(new Intent(X + "AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class), cacheConnection,
				Context.BIND_AUTO_CREATE);
		AdManager2.onActivityStarted(this);
		Analytics.onActivityStart(this, "Podcast (List)");
	}

	private void onBroadcast(Intent intent) {
		String action = intent.getAction();
		// Matched by suffix; a loaded or expanded playlist is read from the manager's static slot.
		if (action.endsWith("PLAYLIST_LOADED") || action.endsWith("PLAYLIST_EXPANDED")) {
			showPlaylist(Podcast6844_PlaylistManager.getLoadedPlaylist());
		} else if (action.endsWith("PLAYLIST_NOT_LOADED")) {
			expandPlaylist();
		} else if (action.equals(X + "Podcast6844.PlaylistManager.broadcast.ERROR")) {
			String status = intent.getStringExtra(X + "PlaylistManager.extra.STATUS");
			// Only expand errors show a toast; other error statuses are ignored.
			if (PlaylistStatus.ERROR_EXPANDING.name().equals(status)) {
				Toast.makeText(this, R.string.podcast_error_reading_feed, Toast.LENGTH_LONG).show();
			}
		} else if (action.startsWith(X + "broadcast.")) {
			updatePlaybackUi();
			refreshPlaybackState();
		} else if (getListAdapter() != null) {
			// The rows were drawn before the cache read its file: they and their marks are redrawn.
			if (action.endsWith("AudioCache.broadcast.LOADED")) {
				// A LOADED broadcast for another cache file changes nothing here; cache broadcasts
				// are ignored before the adapter exists.
				if (!CACHE_FILE.equals(intent.getStringExtra(X + "extra.FILENAME"))) {
					return;
				}
				refreshPlaybackState();
			}
			((EpisodeListAdapter) getListAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdManager2.onActivityResumed(this);
	}

	@Override
	protected void onPause() {
		AdManager2.onActivityPaused(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The first child's top offset is saved too, so the list comes back to the same pixel
		// position.
		View top = getListView().getChildAt(0);
		getPreferences(Context.MODE_PRIVATE).edit().putInt("listIndex", getListView().getFirstVisiblePosition())
				.putInt("listTop", top != null ? top.getTop() : 0).apply();
		if (audioCacheService != null) {
			// The cache state is written to CACHE_FILE at every stop while the service is bound.
			audioCacheService.saveCache(CACHE_FILE);
		}
		unregisterReceiver(receiver);
		unbindService(audioConnection);
		unbindService(cacheConnection);
		// The references are cleared with the unbinding; the next onStart binds again.
		audioService = null;
		audioServiceBound = false;
		// Cancels any running CacheUpdateTask and drops the cache service reference.
		clearCacheStatus();
		audioCacheBound = false;
		// No blinking or position updates while stopped; updatePlaybackUi starts them again.
		blinker.stop();
		progressBar.removeCallbacks(positionUpdater);
		AdManager2.onActivityStopped(this);
		Analytics.onActivityStop(this);
	}

	@Override
	protected void onDestroy() {
		AdManager2.onActivityDestroyed(this);
		super.onDestroy();
	}
}
