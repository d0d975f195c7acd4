/*
 * Shows one episode from a playlist and lets the user play, pause, stop, rewind, download, cancel
 * and delete it. onStart loads the playlist and track, binds the audio service and the audio cache
 * service, and registers three broadcast receivers; onStop saves the cache, unbinds both services
 * and unregisters the receivers, so services and receivers are live only between those calls. The
 * receivers and listeners in this package call back into the package-private fields and methods
 * here to keep the seek bar, time labels, status text and menu items in line with the services.
 * Playback is requested by intents to the audio service, and the cache decides whether an item
 * plays from storage, streams or is downloaded first.
 */
package com.mivorio.dev220552.app305530;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

public class Podcast6844_Episode extends SherlockActivity {

	/**
	 * Bound audio service, or null when not bound; onStop clears it, and code here checks it
	 * before use.
	 */
	AudioService audioService;
	/**
	 * Bound cache service; when it is null, download, delete and save requests are sent as intents
	 * to the cache service instead.
	 */
	AudioCacheService audioCache;
	/**
	 * Download progress bar shared with the receivers, which fill it lazily with findViewById.
	 */
	ProgressBar downloadProgress;
	SeekBar seekBar;
	TextView currentTimeText;
	private ImageView backgroundImage;

	// Options menu items
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	// Buttons and other controls
	private View buttonsView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	private TextView statusText;
	private TextView totalTimeText;

	Playlist playlist;

	/**
	 * Index of this activity in the activity class arrays, or -1 when not found; it selects the
	 * action bar title and the analytics label.
	 */
	int activityClassIndex = -1;

	/**
	 * True while bound; serviceBinding below is set as soon as bindService is called so onStart
	 * does not bind a second time while a bind is pending.
	 */
	boolean serviceBound;
	private boolean serviceBinding;

	/**
	 * Same pair of flags for the cache service connection.
	 */
	boolean cacheServiceBound;
	private boolean cacheBinding;
	/** The time label's next visibility while it blinks (paused). */
	boolean showTimeNext;

	// BroadcastReceivers for handling messages from the services
	private EpisodeAudioServiceReceiver audioServiceReceiver;
	private EpisodeFileDownloaderReceiver fileDownloaderReceiver;
	private EpisodeAudioCacheServiceReceiver cacheReceiver;

	private PlayClickListener playClickListener = new PlayClickListener(this);
	private EpisodeClickListener pauseClickListener = new EpisodeClickListener(this);

	/**
	 * Index of the shown track in the playlist, -1 when none; saved under "Track" in
	 * onSaveInstanceState.
	 */
	int currentTrack = -1;
	/**
	 * While false, onCreateOptionsMenu removes the share item.
	 */
	private boolean shareEnabled = false;

	/**
	 * Replaced with the stored preference in each onStart; STREAM plays uncached items while
	 * streaming, other modes download them first.
	 */
	PlayMode playMode = PlayMode.STREAM;
	/**
	 * Handler on the thread that creates the activity, used by the cache receiver to post delayed
	 * work.
	 */
	final Handler handler = new Handler();

	private static HomeUpHelper homeUpHelper = new HomeUpHelper();
	/**
	 * When false, the download entries are never offered in either menu.
	 */
	private static boolean downloadEnabled = true;

	/** Defines callbacks for service binding, passed to bindService() */
	private ServiceConnection audioConnection = new EpisodeServiceConnection(this);

	/** Defines callbacks for service binding, passed to bindService() */
	private ServiceConnection cacheConnection = new EpisodeCacheServiceConnection(this);

	/**
	 * Looks the seek bar up once and keeps it; onStop clears the field so the next call looks it
	 * up again.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Returns the cached status of the file, or the provided default when the cache has none.
	 */
	final CacheState resolveStatus(String fileName, CacheState defaultState) {
		// With no cache bound NONE is assumed, so the default is returned; a file the cache
		// reports as DOWNLOADED keeps that status instead of the default.
		CacheState state = (audioCache != null) ? audioCache.getStatus(fileName) : CacheState.NONE;
		if (state == CacheState.NONE) {
			state = defaultState;
		}
		return state;
	}

	@Override
	public void onBackPressed() {
		AdManager2.onActivitySaveInstanceState(this);
		finish();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Ids 11 to 19 are the ones added in onCreateContextMenu; any other id goes to the
		// superclass.
		switch (item.getItemId()) {
		case 15:
			playTrack(playMode);
			Analytics.sendEvent("Podcast Episode", "Play", "Podcast6844");
			break;

		case 11:
			if (audioCache != null) {
				// A bound cache gets the request directly; otherwise an intent starts the cache
				// service with the same URL and an autoplay extra, so the request works before
				// binding completes.
				audioCache.requestDownload(getCurrentFile(), false, true);
			} else {
				Intent msgIntent = new Intent("com.mivorio.dev220552.app305530.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				msgIntent.putExtra("com.mivorio.dev220552.app305530.extra.FROM_URI", getCurrentFile());
				msgIntent.putExtra("com.mivorio.dev220552.app305530.extra.AUTOPLAY", true);
				startService(msgIntent);
			}
			Analytics.sendEvent("Podcast Episode", "Play", "Podcast6844");
			break;

		case 12:
			if (audioCache != null) {
				audioCache.requestDownload(getCurrentFile(), false, false);
			} else {
				Intent msgIntent = new Intent("com.mivorio.dev220552.app305530.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				msgIntent.putExtra("com.mivorio.dev220552.app305530.extra.FROM_URI", getCurrentFile());
				msgIntent.putExtra("com.mivorio.dev220552.app305530.extra.AUTOPLAY", false);
				startService(msgIntent);
			}
			break;

		case 13:
			if (audioCache != null) {
				// Cancel only goes through the bound cache; without it the item does nothing.
				audioCache.cancelDownload(getCurrentFile());
			}
			break;

		case 14:
			playTrack(PlayMode.STREAM);
			Analytics.sendEvent("Podcast Episode", "Play", "Podcast6844");
			break;

		case 16:
			// Pause applies only when the service is on this exact track, not just this playlist.
			if (isServiceOnCurrentTrack()) {
				pausePlayback();
			}
			break;

		case 17:
			if (isServiceOnPlaylist()) {
				Intent msgIntent = new Intent("com.mivorio.dev220552.app305530.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(msgIntent);
			}
			break;

		case 18:
			if (isServiceOnPlaylist()) {
				// Rewind seeks the service to 0 and clears the stored progress of the playlist's
				// current item; the seek bar and time are reset only when the service is on the
				// shown track.
				audioService.seekTo(0);
				if (audioCache != null && playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						audioCache.setProgress(currentItem.getUri(), 0);
					}
				}
				if (getSeekBar() != null) {
					if (isServiceOnCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
			}
			break;

		case 19:
			if (audioCache != null) {
				audioCache.deleteItem(getCurrentFile());
			} else {
				Intent msgIntent = new Intent("com.mivorio.dev220552.app305530.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				msgIntent.putExtra("com.mivorio.dev220552.app305530.extra.FROM_URI", getCurrentFile());
				startService(msgIntent);
			}
			break;

		default:
			return super.onContextItemSelected(item);
		}

		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast6844);
		
		Analytics.setContext(this);

		// Set status text color
		TextView statusTextView = (TextView) findViewById(R.id.status_text);
		if (statusTextView != null) {
			try {
				// parseColor throws IllegalArgumentException for a string it cannot read; catching
				// it lets the rest of the layout setup continue.
				statusTextView.setTextColor(Color.parseColor("#000000"));
			} catch (IllegalArgumentException ignored) {
			}
		}

		// Set up click listeners for play and pause buttons
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		// Searches the visible class array first, then the hidden one; an entry matches when
		// getPackageName() plus "." plus the entry equals the fixed class name, the first matching
		// array ends the search, and -1 remains when neither matches.
		if (activityClassIndex == -1) {
			int[] classArrays = new int[] { R.array.activity_000_classes, R.array.hidden_activity_classes };
			for (int arrayId : classArrays) {
				final String[] classes = getResources().getStringArray(arrayId);
				final String thisClassName = "com.mivorio.dev220552.app305530.Podcast6844";
				int index = -1;
				for (int i = 0, len = classes.length; i < len; ++i) {
					final String className = getPackageName() + "." + classes[i];
					if (thisClassName.equals(className)) {
						index = i;
						break;
					}
				}
				activityClassIndex = index;
				if (index != -1) {
					break;
				}
			}
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setDisplayOptions(actionBar, true, homeUpHelper.shouldUseHomeAsUp(this, "list"));

			// A found index gives the activity's own title; otherwise the app name is shown.
			if (activityClassIndex >= 0) {
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, activityClassIndex));
			} else {
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}

		backgroundImage = (ImageView) findViewById(R.id.background_image);

		if (backgroundImage != null) {
			ImageLoader.loadIntoView(backgroundImage, getResources(), R.drawable.podcast6844_background_image);
		}

		int trackIndex = -1;
		// A restored track is loaded here only if a playlist is already set; onStart reloads it
		// otherwise because currentTrack is no longer -1.
		if (savedInstanceState != null) {
			currentTrack = savedInstanceState.getInt("Track");
			if (playlist != null && currentTrack != -1) {
				loadTrack(currentTrack);
			}
		}

		// The intent's TRACK_INDEX is used only when no track was restored, with the playlist
		// fetched from the playlist manager first.
		if (playlist != null && currentTrack == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast6844_PlaylistManager.getLoadedPlaylist();
				loadTrack(trackIndex);
			}
		}

		AdManager2.onActivityCreated(this);
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu == null) {
			return;
		}

		menu.setHeaderTitle(R.string.audio_context_menu_title);

		// Without a bound cache or a playlist the menu shows only its title.
		if (audioCache == null) {
			return;
		}
		if (playlist == null) {
			return;
		}
		AudioItem audioItem = playlist.getItem(currentTrack);
		// This branch covers a remote item not yet cached: download entries, cancel, stream, pause
		// and stop.
		if (audioItem != null && !audioItem.getSource().isLocal() && !audioCache.isCached(getCurrentFile())) {
			if (downloadEnabled && isDownloadable(getCurrentFile())) {
				addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
				addMenuItem(menu, 12, R.string.audio_context_menu_download);
			}
			if (isQueuedOrDownloading(getCurrentFile())) {
				addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
			}

			String fileName = getCurrentFile();
			CacheState state = audioCache != null ? audioCache.getStatus(fileName) : CacheState.NONE;
			boolean showStream = true;
			// Stream is hidden while the cache reports the item as streaming, downloading,
			// downloaded, playing or paused.
			if ((audioCache != null)
					&& (state == CacheState.STREAMING || state == CacheState.DOWNLOADING || state == CacheState.DOWNLOADED
							|| state == CacheState.PLAYING || state == CacheState.PAUSED)) {
				showStream = false;
			}
			if (showStream) {
				addMenuItem(menu, 14, R.string.audio_context_menu_stream);
			}

			if (isServiceOnCurrentTrack() && audioService.isPlaying()) {
				addMenuItem(menu, 16, R.string.audio_context_menu_pause);
			}
			// Stop should only be shown if it isn't already stopped
			if (isServiceOnCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
				addMenuItem(menu, 17, R.string.audio_context_menu_stop);
			}
		} else if (audioService != null) {
			// Cached or local item with the service bound: play unless this track is playing, and
			// pause and stop as in the first branch.
			if (!isServiceOnCurrentTrack() || !audioService.isPlaying()) {
				addMenuItem(menu, 15, R.string.audio_context_menu_play);
			}
			if (isServiceOnCurrentTrack() && audioService.isPlaying()) {
				addMenuItem(menu, 16, R.string.audio_context_menu_pause);
			}
			// Stop should only be shown if it isn't already stopped
			if (isServiceOnCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
				addMenuItem(menu, 17, R.string.audio_context_menu_stop);
			}
		} else if (!isServiceOnCurrentTrack() || !audioService.isPlaying()) {
			addMenuItem(menu, 15, R.string.audio_context_menu_play);
		}

		// Rewind needs a seek bar with progress above 0; seekBar may be null here because this
		// method does not look it up.
		if (seekBar != null && seekBar.getProgress() > 0) {
			addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
		}

		// Delete is offered for any cached file whichever branch ran.
		if (audioCache.isCached(getCurrentFile())) {
			addMenuItem(menu, 19, R.string.audio_context_menu_delete);
		}
	}

	/**
	 * Adds an item only when its id is not in the menu yet, so no id is listed twice.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int stringId) {
		if (menu.findItem(itemId) == null) {
			menu.add(0, itemId, 0, stringId);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Dialog id 0 is built and prepared by DialogHelper; other ids go to the superclass.
		case 0:
			dialog = DialogHelper.createDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		// The items are kept so onPrepareOptionsMenu, updateOptionsMenu and updateGotoItem can
		// toggle them later.
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
				actionProvider.setShareHistoryFileName("share_history.xml");

				String title = "";
				String displayTitle = getTitle().toString();
				if (playlist != null) {
					AudioItem item = playlist.getItem(currentTrack);
					if (item != null) {
						title = item.getTitle();
						String artist = item.getArtist();
						String album = item.getAlbum();
						String pubDate = item.getPubDate();
						boolean haveArtist = (artist != null && artist.length() > 0);
						boolean haveAlbum = (album != null && album.length() > 0);
						boolean havePubDate = (pubDate != null && pubDate.length() > 0);
						// Builds "title (artist, album, date) uri" and skips missing parts: only
						// album and date give "title (album, date) uri", and no metadata gives
						// "title uri"; a date DateParser cannot read is left out.
						if (haveArtist || haveAlbum || havePubDate) {
							title += " (";
							if (haveArtist) {
								title += artist;
								if (haveAlbum) {
									title += ", " + album;
								}
								if (havePubDate) {
									Date date = DateParser.parse(pubDate);
									if (date != null) {
										title += ", "
												+ DateUtils.formatDateTime(this, date.getTime(),
														DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							} else if (haveAlbum) {
								title += album;
								if (havePubDate) {
									Date date = DateParser.parse(pubDate);
									if (date != null) {
										title += ", "
												+ DateUtils.formatDateTime(this, date.getTime(),
														DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							} else if (havePubDate) {
								Date date = DateParser.parse(pubDate);
								if (date != null) {
									title += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							title += ")";
						}

						title += " ";
						title += item.getUri();
					}
				} else {
					// With no playlist the activity title is shared.
					title = displayTitle;
				}

				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				String message = getString(R.string.listening_to, title);
				sendIntent.putExtra(Intent.EXTRA_TEXT, message);
				actionProvider.setShareIntent(sendIntent);
			}
		} else {
			// With sharing off, the share item is removed from the inflated menu.
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.inflateMenu(inflater, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AdManager2.onActivityDestroyed(this);
		
		super.onDestroy();

		// The background image's drawables are dropped so the view no longer refers to the loaded
		// image once the activity is destroyed.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * True only with a bound cache and a status other than QUEUED, DOWNLOADING, DOWNLOADED or
	 * PLAYING; NONE, CANCELLED, ERROR or PAUSED allow a new download.
	 */
	private boolean isDownloadable(String fileName) {
		boolean downloadable = false;
		if (audioCache != null) {
			CacheState state = audioCache.getStatus(fileName);
			if (state != CacheState.QUEUED && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING) {
				downloadable = true;
			}
		}
		return downloadable;
	}

	/**
	 * True when the bound service holds the same playlist, whatever track it is on.
	 */
	private boolean isServiceOnPlaylist() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	private boolean isQueuedOrDownloading(String fileName) {
		boolean queuedOrDownloading = false;
		if (audioCache != null) {
			CacheState state = audioCache.getStatus(fileName);
			if (state == CacheState.QUEUED || state == CacheState.DOWNLOADING) {
				queuedOrDownloading = true;
			}
		}
		return queuedOrDownloading;
	}

	/**
	 * Like isServiceOnPlaylist, and the service's track index must also equal currentTrack.
	 */
	private boolean isServiceOnCurrentTrack() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getCurrentTrackIndex() == currentTrack);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Takes the newest loaded playlist if there is one and loads the requested track; an
		// intent without TRACK_INDEX keeps the shown track.
		if (intent != null) {
			setIntent(intent);
			Playlist newPlaylist = Podcast6844_PlaylistManager.getLoadedPlaylist();
			if (newPlaylist != null) {
				playlist = newPlaylist;
			}
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stop, rewind, download, cancel and delete behave the same as their context menu
		// counterparts.
		switch (item.getItemId()) {
		case R.id.preferences:
			Intent prefsIntent = new Intent(this, PodcastPreferences.class);
			startActivity(prefsIntent);
			break;

		case R.id.stop:
			if (isServiceOnPlaylist()) {
				Intent msgIntent = new Intent("com.mivorio.dev220552.app305530.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(msgIntent);
			}
			break;

		case R.id.rewind:
			if (isServiceOnPlaylist()) {
				audioService.seekTo(0);
				if (audioCache != null && playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						audioCache.setProgress(currentItem.getUri(), 0);
					}
				}
				if (getSeekBar() != null) {
					if (isServiceOnCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
			}
			break;

		case R.id.goto_current_track:
			if (playlist != null) {
				int playlistCurrentTrack = playlist.getCurrentTrackIndex();
				// -1 means the playlist has no current track, which is reported with a toast.
				if (playlistCurrentTrack != -1) {
					loadTrack(playlistCurrentTrack);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.download:
			if (audioCache != null) {
				audioCache.requestDownload(getCurrentFile(), false, false);
			} else {
				Intent msgIntent = new Intent("com.mivorio.dev220552.app305530.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				msgIntent.putExtra("com.mivorio.dev220552.app305530.extra.FROM_URI", getCurrentFile());
				msgIntent.putExtra("com.mivorio.dev220552.app305530.extra.AUTOPLAY", false);
				startService(msgIntent);
			}
			break;

		case R.id.cancel_download:
			if (audioCache != null) {
				audioCache.cancelDownload(getCurrentFile());
			}
			break;

		case R.id.delete:
			if (audioCache != null) {
				audioCache.deleteItem(getCurrentFile());
			} else {
				Intent msgIntent = new Intent("com.mivorio.dev220552.app305530.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				msgIntent.putExtra("com.mivorio.dev220552.app305530.extra.FROM_URI", getCurrentFile());
				startService(msgIntent);
			}
			break;

		default:
			// Unknown ids go to the action bar helper first, then to the superclass; false is
			// returned only when neither handles the item.
			if (!ActionBarHelper.handleOptionsItemSelected(this, item)) {
				if (!super.onOptionsItemSelected(item)) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	protected void onPause() {
		AdManager2.onActivityPaused(this);
		
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 0:
			DialogHelper.prepareDialog(dialog);
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean alreadyOnPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int playlistCurrentTrack = playlist.getCurrentTrackIndex();
				// Goto is visible only when the service holds this playlist and the playlist's
				// current track differs from the shown one; the playlist on track 3 while track 5
				// is shown makes it visible.
				gotoTrackItem.setVisible(alreadyOnPlaylist && playlistCurrentTrack != -1 && playlistCurrentTrack != currentTrack);
			} else {
				gotoTrackItem.setVisible(false);
			}
		}

		if (downloadEnabled && audioCache != null && playlist != null) {
			String fileName = getCurrentFile();
			AudioItem playlistItem = playlist.getItem(currentTrack);
			// Download and cancel apply only to remote items not yet cached; cancel shows while
			// the cache reports QUEUED or DOWNLOADING.
			boolean downloadable = (playlistItem != null && !playlistItem.getSource().isLocal() && !audioCache.isCached(fileName));
			if (downloadItem != null) {
				downloadItem.setVisible(downloadable && isDownloadable(fileName));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(downloadable && isQueuedOrDownloading(fileName));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(audioCache.isCached(getCurrentFile()));
			}
		} else {
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdManager2.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back under the same key in onCreate.
		outState.putInt("Track", currentTrack);
	}

	@Override
	protected void onStart() {
		super.onStart();

		AdManager2.onActivityStarted(this);

		// The playlist manager's loaded playlist is used only when none is set yet.
		if (playlist == null) {
			playlist = Podcast6844_PlaylistManager.getLoadedPlaylist();
		}
		if (playlist != null) {
			int trackIndex = -1;

			// A track shown before the last stop is reloaded to refresh its views; otherwise the
			// intent's TRACK_INDEX is used when present.
			if (currentTrack != -1) {
				loadTrack(currentTrack);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1) {
						loadTrack(trackIndex);
					}
				}
			}
		}

		playMode = PodcastPreferences.getPlayMode(this);

		// Connect to AudioService
		if (!serviceBound && !serviceBinding) {
			// Set before bindService so a second onStart skips binding while this bind is pending;
			// onStop clears it.
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev220552.app305530.audio.action.START", null, getApplicationContext(), AudioService.class);
			// The bind intent carries player type 2, the value the receivers match broadcasts
			// against.
			intent.putExtra("com.mivorio.dev220552.app305530.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Connect to AudioCacheService
		if (!cacheServiceBound && !cacheBinding) {
			cacheBinding = true;
			Intent intent = new Intent("com.mivorio.dev220552.app305530.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Set up BroadcastReceiver for messages from the AudioService
		if (audioServiceReceiver == null) {
			// Each receiver is created and registered only while its field is null; onStop
			// unregisters it and clears the field, so each start registers one of each.
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev220552.app305530.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev220552.app305530.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev220552.app305530.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev220552.app305530.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev220552.app305530.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new EpisodeAudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		// Set up BroadcastReceiver for messages from the FileDownloader
		if (fileDownloaderReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev220552.app305530.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev220552.app305530.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction("com.mivorio.dev220552.app305530.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev220552.app305530.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			fileDownloaderReceiver = new EpisodeFileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, intentFilter);
			}
		}

		// Set up BroadcastReceiver for messages from the AudioCacheService
		if (cacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev220552.app305530.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev220552.app305530.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev220552.app305530.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev220552.app305530.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev220552.app305530.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev220552.app305530.AudioCache.broadcast.ERROR");
			intentFilter.addAction("com.mivorio.dev220552.app305530.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev220552.app305530.AudioCache.broadcast.DOWNLOADING");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			cacheReceiver = new EpisodeAudioCacheServiceReceiver(this);
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, intentFilter);
			}
		}

		// Does nothing while audioService is null, which is the case right after binding has been
		// requested.
		updateSeekBar();

		Analytics.onActivityStart(this, "Podcast Episode");
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The cache is saved under the file name the cache receiver's LOADED branch checks;
		// without a bound cache a SAVE_CACHE intent asks the service to save it.
		if (audioCache != null) {
			audioCache.saveCache("Podcast6844_cache.dat");
		} else {
			Intent msgIntent = new Intent("com.mivorio.dev220552.app305530.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			msgIntent.putExtra("com.mivorio.dev220552.app305530.extra.FILENAME", "Podcast6844_cache.dat");
			startService(msgIntent);
		}

		// Unbind from the AudioService
		if (serviceBound) {
			// Flags and references are cleared together with the unbind so onStart binds again and
			// nothing here keeps using a released service.
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
			audioService = null;
		}

		// Unbind from the AudioCacheService
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheBinding = false;
			audioCache = null;
		}

		// Unregister the AudioService BraodcastReceiver
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		// Unregister the FileDownloader BraodcastReceiver
		if (fileDownloaderReceiver != null) {
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}

		// Unregister the AudioCache BraodcastReceiver
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// Cached views are dropped so later lookups go through findViewById again.
		statusText = null;
		seekBar = null;

		AdManager2.onActivityStopped(this);
		
		Analytics.onActivityStop(this);
	}

	/**
	 * Shows the cache's status for the file; without a cache the status text is left unchanged.
	 */
	final void updateStatus(String fileName) {
		if (audioCache != null) {
			setStatus(audioCache.getStatus(fileName));
		}
	}

	/**
	 * Recomputes download, cancel and delete visibility and calls invalidateOptionsMenu only when
	 * a value changed, so frequent receiver calls do not rebuild the menu each time. Cancel here
	 * follows DOWNLOADING alone, while onPrepareOptionsMenu also counts QUEUED.
	 */
	final void updateOptionsMenu() {
		boolean invalidate = false;
		if (audioCache != null && playlist != null) {
			String fileName = getCurrentFile();
			AudioItem playlistItem = playlist.getItem(currentTrack);
			boolean downloadable = (playlistItem != null && !playlistItem.getSource().isLocal() && !audioCache.isCached(fileName));
			if (downloadItem != null) {
				boolean visible = downloadItem.isVisible();
				boolean newVisible = downloadable && isDownloadable(fileName);
				if (visible != newVisible) {
					downloadItem.setVisible(newVisible);
					invalidate = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean visible = cancelDownloadItem.isVisible();
				boolean newVisible = downloadable
						&& (audioCache != null && audioCache.getStatus(fileName) == CacheState.DOWNLOADING);
				if (visible != newVisible) {
					cancelDownloadItem.setVisible(newVisible);
					invalidate = true;
				}
			}
			if (deleteItem != null) {
				boolean visible = deleteItem.isVisible();
				boolean newVisible = audioCache.isCached(getCurrentFile());
				if (visible != newVisible) {
					deleteItem.setVisible(newVisible);
					invalidate = true;
				}
			}
		} else {
			// Without a cache or a playlist every download-related item is hidden.
			if (downloadItem != null) {
				if (downloadItem.isVisible()) {
					downloadItem.setVisible(false);
					invalidate = true;
				}
			}
			if (cancelDownloadItem != null) {
				if (cancelDownloadItem.isVisible()) {
					cancelDownloadItem.setVisible(false);
					invalidate = true;
				}
			}
			if (deleteItem != null) {
				if (deleteItem.isVisible()) {
					deleteItem.setVisible(false);
					invalidate = true;
				}
			}
		}
		if (invalidate) {
			invalidateOptionsMenu();
		}
	}

	final void updateGotoItem() {
		if (gotoTrackItem != null) {
			boolean visible = gotoTrackItem.isVisible();
			// Visible when the service holds this playlist and the playlist's current track is not
			// the shown one; currentTrack 2 with the playlist on track 4 shows it.
			boolean newVisible = (audioService != null && currentTrack != -1 && isServiceOnPlaylist() && !(playlist != null
					&& playlist.getCurrentTrackIndex() == currentTrack && audioService != null));
			if (visible != newVisible) {
				gotoTrackItem.setVisible(newVisible);
				invalidateOptionsMenu();
			}
		}
	}

	/**
	 * Does nothing unless the playlist has an item at the index; then sets currentTrack and fills
	 * in the title, position, date, description, status, progress, total time and buttons.
	 */
	void loadTrack(int trackIndex) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				currentTrack = trackIndex;

				String title = item.getTitle();
				String description = item.getDescription();
				String date = "";
				if (item.getPubDate() != null && item.getPubDate().length() > 0) {
					Date pubDate = DateParser.parse(item.getPubDate());
					Date now = new Date();
					if (pubDate != null) {
						// A readable date is shown as a short relative span measured against now;
						// a date DateParser cannot read is shown as given.
						CharSequence span = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
								DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);
						date = span.toString();
					} else {
						date = item.getPubDate();
					}
				}

				TextView titleText = (TextView) findViewById(R.id.title_text);
				if (titleText != null) {
					titleText.setText(title);
				}

				TextView trackText = (TextView) findViewById(R.id.track_text);
				if (currentTrack != -1 && playlist != null) {
					// The position is shown one-based, so index 0 in a playlist of 12 reads as 1
					// of 12.
					String trackCount = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
					if (trackText != null) {
						trackText.setText(trackCount);
						trackText.setVisibility(View.VISIBLE);
					}
				} else if (trackText != null) {
					trackText.setVisibility(View.GONE);
				}

				TextView dateText = (TextView) findViewById(R.id.date_text);
				if (date != null && date.length() > 0) {
					if (dateText != null) {
						dateText.setText(date);
						dateText.setVisibility(View.VISIBLE);
					}
				} else if (dateText != null) {
					dateText.setVisibility(View.GONE);
				}

				TextView descText = (TextView) findViewById(R.id.description_text);
				if (descText != null) {
					if (description != null) {
						descText.setText(description);
					} else {
						descText.setText(getString(R.string.no_description));
					}
				}

				TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
				View artistDivider = findViewById(R.id.artist_line);
				TextView artistText = (TextView) findViewById(R.id.artist_text);
				String artist = "";
				if (artist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistDivider != null) {
						artistDivider.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(artist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistDivider != null) {
						artistDivider.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				// Status and saved progress come from the cache first; the service state applied
				// below can override both.
				updateStatus(item.getUri());
				restoreProgress(item.getUri());
				if (item.getDuration() > 0) {
					setTotalTimeText(TimeFormatter.formatDuration(item.getDuration()));
					if (getSeekBar() != null) {
						// The item's duration is multiplied by 1000 to match the millisecond
						// positions, so a duration of 1800 gives a maximum of 1800000.
						seekBar.setMax(item.getDuration() * 1000);
					}
				}

				updateGotoItem();

				updateOptionsMenu();

				// Applies the service's current state the same way the audio service receiver
				// applies STATE_CHANGED, so a reopened track shows its playing, paused, stopped or
				// buffering state at once.
				if (audioService != null) {
					boolean isPlaying = audioService.isPlaying();
					this.updatePlayPauseButtons(isPlaying);
					PlaybackState playbackState = audioService.getState();
					if (playbackState == PlaybackState.Playing) {
						// Start the progress bar
						updateSeekBar();
						stopBlinking();
						CacheState state = resolveStatus(getCurrentFile(), CacheState.PLAYING);
						setStatus(state);
					} else if (playbackState == PlaybackState.Paused) {
						// Paused: the current time blinks
						startBlinking();
						setStatus(CacheState.PAUSED);
					} else if (playbackState == PlaybackState.Stopped) {
						resetProgress();
						stopBlinking();
						CacheState state = resolveStatus(getCurrentFile(), CacheState.STOPPED);
						setStatus(state);
					} else if (playbackState == PlaybackState.Preparing) {
						stopBlinking();
						if (playlist != null) {
							AudioItem playlistItem = playlist.getItem(currentTrack);
							if (playlistItem != null) {
								if (!playlistItem.getSource().isLocal() && (audioCache == null || !audioCache.isCached(playlistItem.getUri()))) {
									setStatusText(getString(R.string.buffering));
								}
							}
						}
					}
				}

				Analytics.sendEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, activityClassIndex) + ")", "Show Track", title);
			}
		}
	}

	/**
	 * Starts the service with the intent and, when not bound, binds with the same intent; if
	 * already bound, the seek bar is refreshed right away.
	 */
	void startAudioService(Intent msgIntent) {
		startService(msgIntent);
		if (!serviceBound) {
			serviceBinding = true;
			bindService(msgIntent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}

	/**
	 * Current seek bar position, or 0 when the layout has no seek bar.
	 */
	private int getSeekPosition() {
		int seekPosition = 0;
		if (getSeekBar() != null) {
			seekPosition = seekBar.getProgress();
		}
		return seekPosition;
	}

	/**
	 * Does nothing for a missing playlist or an invalid currentTrack; a bound service is first
	 * given this playlist, player type 2 and continuous play.
	 */
	void playTrack(PlayMode playMode) {
		if (playlist != null && playlist.isValidIndex(currentTrack)) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.setPlayerType(2);
				audioService.setContinuousPlay(true);
			}
			AudioItem item = playlist.getItem(currentTrack);
			if (item != null) {
				// Local files and live streams skip the cache and play at once from the seek bar
				// position.
				if (item.getSource().isLocal() || item.getTrackType().isLiveStream()) {
					// Create intent to play the audio directly
					Intent msgIntent = new Intent("com.mivorio.dev220552.app305530.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					msgIntent.putExtra("com.mivorio.dev220552.app305530.extra.TRACK_INDEX", currentTrack);

					msgIntent.putExtra("com.mivorio.dev220552.app305530.extra.PLAYER_TYPE", 2);
					int seekPosition = getSeekPosition();
					msgIntent.putExtra("com.mivorio.dev220552.app305530.extra.SEEK_TO", seekPosition);
					if (audioCache != null) {
						audioCache.setProgress(item.getUri(), seekPosition);
					}

					setStatus(CacheState.PLAYING);
					startAudioService(msgIntent);
				} else if (item.isDownloadable() && !item.getSource().isLocal()) {
					if (audioCache != null) {
						if (audioCache.isCached(item.getUri())) {
							// Create intent to play the audio from the cache
							Intent msgIntent = new Intent("com.mivorio.dev220552.app305530.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							msgIntent.putExtra("com.mivorio.dev220552.app305530.extra.TRACK_INDEX", currentTrack);
							msgIntent.putExtra("com.mivorio.dev220552.app305530.extra.PLAYER_TYPE", 2);
							int seekPosition = getSeekPosition();
							msgIntent.putExtra("com.mivorio.dev220552.app305530.extra.SEEK_TO", seekPosition);
							audioCache.setProgress(item.getUri(), seekPosition);

							// STREAMING is shown only when the service is already streaming this
							// same file; otherwise PLAYING.
							if (audioService == null || audioService.getCurrentItem() == null || !isCurrentFile(audioService.getCurrentItem().getUri()) || !audioService.isStreaming()) {
								setStatus(CacheState.PLAYING);
							} else {
								setStatus(CacheState.STREAMING);
							}
							startAudioService(msgIntent);
						} else {
							if (playMode == PlayMode.STREAM) {
								// Create intent to play the audio while streaming
								Intent msgIntent = new Intent("com.mivorio.dev220552.app305530.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								msgIntent.putExtra("com.mivorio.dev220552.app305530.extra.TRACK_INDEX", currentTrack);
								msgIntent.putExtra("com.mivorio.dev220552.app305530.extra.PLAYER_TYPE", 2);
								int seekPosition = getSeekPosition();
								msgIntent.putExtra("com.mivorio.dev220552.app305530.extra.SEEK_TO", seekPosition);
								audioCache.setProgress(item.getUri(), seekPosition);
								
								// PLAYING is shown only when the service already plays this file
								// from the cache; otherwise STREAMING.
								if (audioService == null || audioService.getCurrentItem() == null || !isCurrentFile(audioService.getCurrentItem().getUri()) || !audioService.isPlayingCachedFile()) {
									setStatus(CacheState.STREAMING);
								} else {
									setStatus(CacheState.PLAYING);
								}
								startAudioService(msgIntent);
							} else if (isDownloadable(item.getUri())) {
								String fileName = item.getUri();
								if (fileName != null && fileName.length() > 0) {
									if (FileUtils.isExternalStorageWritable()) {
										// The seek bar position is stored first, so playback
										// started after the download seeks to it.
										audioCache.setProgress(item.getUri(), getSeekPosition());
										// A false return means the cache did not accept the
										// request, which is shown as a toast.
										if (!audioCache.requestDownload(fileName, false, true)) {
											Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
										}
									} else {
										Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
									}
								}
							}
						}
					} else {
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Updates the play and pause button visibility.
	 * 
	 * @param isPlaying
	 *            True if audio is currently playing, false otherwise
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}

		if (buttonsView != null) {
			// Tapping the button area pauses while playing and plays otherwise.
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		}

		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Null and empty names never match, so a call made while no track is loaded returns false.
	 */
	final boolean isCurrentFile(String fileName) {
		return (fileName != null && fileName.length() > 0) && fileName.equals(getCurrentFile());
	}

	final void setStatus(CacheState state) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			// STOPPED and READY clear the text; every other state shows its label.
			if (state == CacheState.STOPPED || state == CacheState.READY) {
				statusText.setText("");
			} else {
				statusText.setText(state.getLabel(this));
			}
		}
	}

	final void setStatusText(String text) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(text);
		}
	}

	/**
	 * Keeps the cache's status for the episode the player has in line with its state, as
	 * CacheUpdateTask does for the list; a playback status becomes STOPPED when it stops.
	 */
	final void updateCacheStatus(PlaybackState state) {
		if (audioCache == null || audioService == null) {
			return;
		}
		String fileName = getCurrentFile();
		CacheState current = audioCache.getStatus(fileName);
		if (state == PlaybackState.Playing) {
			// Playing is stored as STREAMING when the service streams and as PLAYING otherwise;
			// Stopped only replaces PLAYING, STREAMING or PAUSED, so a DOWNLOADED or QUEUED status
			// stays.
			audioCache.setStatus(fileName, audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
		} else if (state == PlaybackState.Paused) {
			audioCache.setStatus(fileName, CacheState.PAUSED);
		} else if (state == PlaybackState.Stopped && (current == CacheState.PLAYING || current == CacheState.STREAMING || current == CacheState.PAUSED)) {
			audioCache.setStatus(fileName, CacheState.STOPPED);
		}
	}

	final void pausePlayback() {
		// Send a pause message to the service
		if (audioService != null && playlist != null && (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getCurrentTrackIndex() == currentTrack)) {
			// The cache status is set to PAUSED before the pause intent goes out.
			if (audioCache != null) {
				audioCache.setStatus(getCurrentFile(), CacheState.PAUSED);
			}
			Intent msgIntent = new Intent("com.mivorio.dev220552.app305530.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(msgIntent);
		}
	}

	/**
	 * URI of the shown track, or an empty string when there is no playlist or no item at
	 * currentTrack; callers test for empty.
	 */
	final String getCurrentFile() {
		String fileName = "";
		if (playlist != null) {
			AudioItem item = playlist.getItem(currentTrack);
			if (item != null) {
				fileName = item.getUri();
			}
		}
		return fileName;
	}

	final void restoreProgress(String fileName) {
		if (audioCache != null) {
			int progress = audioCache.getProgress(fileName);
			// Only a positive saved position moves the seek bar; 0 leaves it as it is.
			if (progress > 0 && getSeekBar() != null) {
				seekBar.setProgress(progress);
				setCurrentTimeText(TimeFormatter.formatMillis(progress));
			}
		}
	}

	final void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	final void updateSeekBar() {
		// Always looks the seek bar up again instead of relying on getSeekBar's cached field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null && audioService != null) {
			boolean isCurrentTrack = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
			if (isCurrentTrack && audioService.getCurrentTrackIndex() != currentTrack) {
				isCurrentTrack = false;
			}

			// With the service prepared on this track, max, position and total time come from the
			// service; otherwise the position stored in the cache is shown.
			if (audioService.isPrepared() && isCurrentTrack) {
				seekBar.setMax(audioService.getDuration());

				int position = audioService.getCurrentPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTimeText(TimeFormatter.formatMillis(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}

				int duration = audioService.getDuration();
				if (duration > 0) {
					setTotalTimeText(TimeFormatter.formatMillis(duration));
				} else {
					setTotalTimeText("0:00");
				}

				// Post a delayed runnable to update the SeekBar position
				if (audioService.isPlaying()) {
					// While playing, progressUpdater is posted to run 1000 ms later.
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				AudioItem item = null;
				if (playlist != null) {
					item = playlist.getItem(currentTrack);
				}
				if (audioCache != null && item != null) {
					int progress = audioCache.getProgress(item.getUri());
					if (progress > 0) {
						seekBar.setProgress(progress);
						setCurrentTimeText(TimeFormatter.formatMillis(progress));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}

			// A new seek bar listener is attached on each call.
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener(this));

			// Pause shows only when the service is playing this very track.
			updatePlayPauseButtons(audioService.isPlaying() && isCurrentTrack);
		}
	}

	/**
	 * Runnable that updateSeekBar posts on the seek bar while the service is playing.
	 */
	Runnable progressUpdater = new EpisodeProgressUpdateRunnable(this);

	final void setCurrentTimeText(String text) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(text);
		}
	}

	private void setTotalTimeText(String text) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(text);
		}
	}

	/**
	 * Holds the blink runnable, started when playback pauses and stopped when it plays or stops.
	 */
	private ListenerHolder blinker = new ListenerHolder(new EpisodeControlBlinkRunnable(this));

	final void startBlinking() {
		if (blinker != null) {
			blinker.start();
		}
	}

	final void stopBlinking() {
		// Stopping needs the time label to have been looked up already; it is then made visible so
		// blinking never leaves it hidden.
		if (blinker != null && currentTimeText != null) {
			blinker.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}
}
