/*
 * Shows one fixed radio playlist in a list screen and drives its playback through a bound
 * AudioService: play, pause, stop, previous and next buttons, per-track context actions (track
 * info, share, sound setting, cache download) and shuffle and repeat controls. A playlist that is
 * not expandable is built at once from string-array resources. An expandable one is loaded or
 * expanded in the background by Radio44631_PlaylistManager, and RadioPlaylistManagerReceiver
 * installs the result. onStart binds the service and registers three receivers, and onStop saves
 * the playlist, unbinds and unregisters them. Many fields are package-private because those
 * receivers read and write them directly.
 */
package com.mivorio.dev220552.app305530;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Lists the radio tracks and controls their playback through the AudioService.
 */
public class Radio44631 extends SherlockListActivity implements View.OnClickListener {
    private static boolean finishedLoading = true;

    /**
     * Shared by all instances. onCreate asks it whether the action bar's home button acts as "up"
     * for the "list" screen.
     */
    private static HomeUpHelper homeUpHelper = new HomeUpHelper();

    /**
     * Dialog ids for showDialog. onCreateDialog and onPrepareDialog switch on them beside id 0, so
     * the values must stay distinct from 0 and from each other.
     */
    static final int TRACK_INFO_DIALOG = 2;

    static final int TRACK_INFO_PROGRESS_DIALOG = 3;

    /**
     * Context menu group ids. onContextItemSelected switches on the group, while each item's id
     * carries the list position. onCreateContextMenu here adds only the track info, ringtone,
     * notification, alarm and share groups.
     */
    private static final int CONTEXT_MENU_PLAY = 14;

    private static final int CONTEXT_MENU_RESUME = 15;

    private static final int CONTEXT_MENU_PAUSE = 16;

    private static final int CONTEXT_MENU_STOP = 17;

    private static final int CONTEXT_MENU_SEEK_TO_START = 18;

    private static final int CONTEXT_MENU_TRACK_INFO = 6;

    private static final int CONTEXT_MENU_SET_AS_RINGTONE = 1;

    private static final int CONTEXT_MENU_SET_AS_NOTIFICATION = 2;

    private static final int CONTEXT_MENU_SET_AS_ALARM = 3;

    private static final int CONTEXT_MENU_SHARE = 4;

    private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;

    private static final int CONTEXT_MENU_DOWNLOAD = 12;

    private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;

    private static final int CONTEXT_MENU_DELETE_DOWNLOAD = 19;

    /**
     * Registered in onStart only when null, then unregistered and nulled in onStop, so null means
     * it is not registered.
     */
    private RadioPlaylistManagerReceiver playlistManagerReceiver;

    private CacheSyncTask trackInfoTask;

    /**
     * Inflated when the track info dialog is first created. onPrepareDialog fills its rows and
     * onSaveInstanceState reads its scroll view. It is null until that dialog exists.
     */
    private View trackInfoView;

    /**
     * Vertical scroll offset of the track info dialog. onSaveInstanceState saves it only while the
     * dialog is showing, and onCreate restores it with a default of 0.
     */
    int trackInfoScrollY;

    /**
     * Track info fields, saved and restored with the instance state. onPrepareDialog shows a row
     * only for a field that is non-null and non-empty, and uses a placeholder for a missing title.
     */
    String trackTitle;

    String trackAlbum;

    String trackArtist;

    String trackYear;

    String trackShoutcast;

    String trackDescription;

    /**
     * Item whose info is being fetched. The track info context action sets it before showing the
     * progress dialog, and onPrepareDialog reads it to pick a loader. It is saved under
     * "GettingTrackInfo" so a fetch that was under way starts again after recreation.
     */
    AudioItem trackInfoItem;

    /**
     * Background task running the current track info fetch. onDestroy cancels it, and the asset
     * error path clears it.
     */
    BackgroundTask trackInfoLoader;

    /**
     * True when the track resources describe a playlist that must be loaded or expanded in the
     * background. onRestart and onStop act only when it is set, and it is kept in the instance
     * state.
     */
    private boolean playlistExpandable;

    /**
     * Consumed and cleared by updatePlaylistView once a playlist and the service are both present.
     * onCreate resets it to false.
     */
    boolean playlistSyncPending;

    private boolean configChanging;

    /**
     * ListView state from onSaveInstanceState. onRestoreInstanceState reads it and onResume
     * applies it once, then clears it.
     */
    private Parcelable listState;

    /**
     * The refresh action item. It is null before the options menu exists or when refresh was
     * removed, and showRefreshProgress then defers through refreshProgressPending.
     */
    private MenuItem refreshMenuItem;

    /**
     * A spinner request that is waiting for the refresh item to exist. onCreateOptionsMenu applies
     * it, and it survives recreation through the instance state.
     */
    private boolean refreshProgressPending;

    /**
     * Whether the options menu keeps the refresh item. It is set for expandable playlists.
     */
    private boolean refreshActionNeeded;

    /**
     * Saved and restored with the instance state. onPrepareDialog fills the track info dialog only
     * when this is true, and onSaveInstanceState saves the dialog's scroll only then.
     */
    boolean showingTrackInfo;

    /**
     * Maps list positions to playlist indexes: index = position + listOffset. For example,
     * position 2 with offset 1 is track 3. goto_current_track subtracts it again.
     */
    private int listOffset;

    /**
     * Current playlist. It is null until it is built in onCreate or a manager broadcast delivers
     * it, and the receivers replace it.
     */
    Playlist playlist;

    PendingTask pendingTask;

    /**
     * Looked up lazily by the audio receiver on Stopped. onStop clears it so a recreated layout is
     * looked up again.
     */
    SeekBar seekBar;

    /**
     * Looked up lazily by setTimeText. updateNowPlaying posts progressUpdater on it.
     */
    TextView currentTimeView;

    /**
     * What the next blink of the time view shows while playback is paused.
     */
    boolean currentTimeVisible;

    /**
     * Cached title view. Setting it to null forces a fresh lookup, and updateNowPlaying writes the
     * now-playing title only while it is null.
     */
    private TextView trackTitleView;

    /**
     * Its drawable and background are released in onDestroy.
     */
    private ImageView backgroundImage;

    /**
     * The play and pause buttons are found lazily. updatePlayPauseButtons keeps exactly one of
     * them visible.
     */
    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageButton stopButton;

    /**
     * Last title text passed to setTrackTitle. It is saved in the instance state, and the audio
     * receiver compares it with the no_track text.
     */
    String statusText;

    /**
     * Null until the service connection supplies it, and nulled again in onDestroy.
     */
    AudioService audioService;

    private RadioAudioServiceReceiver audioServiceReceiver;

    boolean pendingLoader;

    /**
     * Null while the cache service is not bound. Context actions then start AudioCacheService with
     * an intent instead of calling it.
     */
    AudioCacheService audioCacheService;

    /**
     * True while the cache service is bound.
     */
    boolean cacheServiceBound;

    private RadioSetRingtoneReceiver setRingtoneReceiver;

    /**
     * This screen's index in the action bar's navigation list. -1 means it is not looked up yet.
     * onCreate then fetches it from ActionBarHelper.
     */
    int selectedIndex = -1;

    private PlayMode playerType = PlayMode.STREAM;

    /**
     * One reused toast, so quick mode changes replace its text instead of queueing several toasts.
     */
    private Toast toast = null;

    /**
     * Set once the service is connected, and cleared together with bindingPending when onStop
     * unbinds.
     */
    boolean serviceBound = false;

    /**
     * Stops onStart and playTrack from calling bindService again while a bind is outstanding.
     */
    private boolean bindingPending = false;

    /**
     * Switches for the ringtone, notification, alarm and share context entries.
     * onCreateContextMenu and onContextItemSelected both check them, so a disabled action cannot
     * run.
     */
    private boolean ringtoneMenuEnabled = false;

    private boolean notificationMenuEnabled = false;

    private boolean alarmMenuEnabled = false;

    private boolean shareMenuEnabled = true;

    /**
     * Chooses whether the options menu keeps the share action provider or removes the share item.
     */
    private boolean shareEnabled = false;

    boolean fromRestore = false;

    /**
     * Handler on the main thread. Track info errors are posted through it so they run after
     * onPrepareDialog returns.
     */
    private final Handler handler = new Handler();

    /**
     * Rotation of the default display at onCreate, or -1 if no display was returned.
     */
    private int displayRotation = -1;

    private ServiceConnection serviceConnection = new AudioServiceConnection2(this);

    private ServiceConnection cacheServiceConnection = new AudioCacheServiceConnection(this);

    /**
     * Started while playback is paused and stopped, with the time view made visible again, when
     * playback prepares, plays or stops.
     */
    ListenerHolder progressTicker = new ListenerHolder(new VisibilityToggleRunnable(this));

    /**
     * Posted on the time view 1000 ms ahead by updateNowPlaying while audio plays.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable2(this);

    /**
     * Builds share text for an item: the title with any album, artist and year in parentheses,
     * then the uri when the item asks for it, all formatted through listening_to. For example,
     * title "Song", album "A", year "1999" and no artist gives "Song (A, 1999)".
     */
    private String describeItem(AudioItem aItem)
    {
        String desc = "";

        if(null != aItem)
        {
            String track = aItem.getTitle();
            if(null != track && 0 < track.length())
            {
                desc += track;
                String album = aItem.getAlbum();
                String artist = aItem.getArtist();
                String year = aItem.getYear();
                boolean hasAlbum = null != album && 0 < album.length();
                boolean hasArtist = null != artist && 0 < artist.length();
                boolean hasYear = null != year && 0 < year.length();
                // Parentheses appear only if at least one field is present. Fields join with ", "
                // in the order album, artist, year.
                if(hasAlbum || hasArtist || hasYear)
                {
                    desc += " (";

                    if(hasAlbum)
                    {
                        desc += album;

                        if(hasArtist)
                        {
                            desc += ", " + artist;
                        }

                        if(hasYear)
                        {
                            desc += ", " + year;
                        }
                    }
                    else if(hasArtist)
                    {
                        desc += artist;

                        if(hasYear)
                        {
                            desc += ", " + year;
                        }
                    }
                    else if(hasYear)
                    {
                        desc += year;
                    }

                    desc += ")";
                }

                // The uri follows the title part after one space.
                if(aItem.shareIncludesUri())
                {
                    if(desc.length() > 0)
                    {
                        desc += " ";
                    }
                    desc += aItem.getUri();
                }
            }
            else
            {
                // An item without a title is described by its uri alone. Album, artist and year
                // are not used, and an empty uri leaves the text empty.
                String uri = aItem.getUri();
                if(null != uri && 0 < uri.length())
                {
                    desc = aItem.getUri();
                }
            }
        }

        // The description is always passed into the listening_to format, even when it is empty.
        desc = getString(R.string.listening_to, desc);

        return desc;
    }

    /**
     * Hands a track to SetRingtoneService as a ringtone, notification or alarm sound.
     * SetRingtoneReceiver is registered for the service's RINGTONE_SET and ERROR broadcasts. aIndex
     * is a playlist index. aSoundType must be one of the three RingtoneManager types, because
     * getSoundTypeName throws for any other, including on the error paths. Every refusal is
     * reported as a long toast.
     */
    private void setSoundFromItem(int aIndex, int aSoundType)
    {
        String state = Environment.getExternalStorageState();
        // Setting a sound needs mounted external storage, and the refusal names the sound type.
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            if(null != playlist)
            {
                AudioItem item = null;
                boolean isValid = playlist.isValidIndex(aIndex);
                if(isValid)
                {
                    item = playlist.getItem(aIndex);
                }
                if(null != item)
                {
                    // Live streams cannot become sounds. Ringtones also need telephony, while
                    // notification and alarm sounds do not.
                    if (item.getTrackType().isLiveStream())
                    {
                        String msg = getString(R.string.unable_to_set_live_stream, getSoundTypeName(aSoundType));
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && aSoundType == RingtoneManager.TYPE_RINGTONE) {
                        String msg = getString(R.string.unable_to_set_ringtone_on_wifi);
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    } else {
                        // The service gets the item, the playlist's audio folder and the sound
                        // type, and reports back through broadcasts.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev220552.app305530.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev220552.app305530.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
                        intent.putExtra("com.mivorio.dev220552.app305530.SetRingtoneService.RINGTONE_TYPE", aSoundType);
                        startService(intent);
                    }
                }
                else
                {
                    String msg = getString(R.string.error_could_not_get_selected_item);
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                String msg = getString(R.string.error_no_playlist);
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            String msg = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(aSoundType));
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing aMaxAgeMillis through.
     * The result comes back as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the
     * receiver expand the playlist instead.
     */
    private void loadPlaylist(long aMaxAgeMillis)
    {
        Intent intent = new Intent("com.mivorio.dev220552.app305530.Radio44631.PlaylistManager.action.LOAD", null, this, Radio44631_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev220552.app305530.PlaylistManager.extra.FILENAME", "Radio44631_playlist.json");
        intent.putExtra("com.mivorio.dev220552.app305530.PlaylistManager.extra.MAX_AGE_MILLISECS", aMaxAgeMillis);
        startService(intent);
    }

    /**
     * Sets and displays the current playlist in the ListView.
     */
    void updatePlaylistView(ListView aListView)
    {
        if(null != aListView)
        {
            // The first call creates the adapter, and later calls give the existing adapter the
            // new playlist.
            if(getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist));
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if(null != adapter)
                {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restores the scroll position that savePlaybackPosition wrote to this activity's own
            // preferences. The defaults are 0 and 0, which is the top.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if(null != prefs)
            {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // A pending sync restarts at track 0 when the service is stopped, or when it is paused
            // on a different playlist. A service paused on this playlist keeps its place. The flag
            // is cleared in every case.
            if(playlistSyncPending && null != playlist && null != audioService)
            {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if(audioService.isStopped() ||
                audioService.isPaused() && !samePlaylist)
                {
                    playTrack(0);
                }
                playlistSyncPending = false;
            }
        }
    }

    /**
     * Applies the order to this activity's playlist and to the service's playlist, which can be a
     * different object. It then persists the name for getPlaylistMode and toasts only when text is
     * given.
     */
    private void setPlaylistMode(PlaybackOrder aMode, String aToastText)
    {
        if(null != playlist)
        {
            playlist.setPlaybackOrder(aMode);
        }

        Playlist aServicePlaylist = null;
        if(null != audioService)
        {
            aServicePlaylist = audioService.getPlaylist();
        }

        if(null != aServicePlaylist)
        {
            aServicePlaylist.setPlaybackOrder(aMode);
        }

        // Stored in a named preferences file, not this activity's own preferences. getPlaylistMode
        // and getRepeatMode read the same file.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev220552.app305530.AudioActivity", Context.MODE_PRIVATE);
        if(null != prefs)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if(null != editor)
            {
                editor.putString("PLAYLIST_MODE", aMode.name());
                editor.commit();
            }
        }

        if(null != aToastText && 0 < aToastText.length())
        {
            showToast(aToastText);
        }
    }

    /**
     * Same pattern as setPlaylistMode: the service and the local playlist get the mode, the name
     * is persisted under REPEAT_MODE, and an optional toast follows.
     */
    private void setRepeatMode(RepeatMode aMode, String aToastText)
    {
        if(null != audioService)
        {
            audioService.setRepeatMode(aMode);
        }

        if(null != playlist)
        {
            playlist.setRepeatMode(aMode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev220552.app305530.AudioActivity", Context.MODE_PRIVATE);
        if(null != prefs)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if(null != editor)
            {
                editor.putString("REPEAT_MODE", aMode.name());
                editor.commit();
            }
        }

        if(null != aToastText && 0 < aToastText.length())
        {
            showToast(aToastText);
        }
    }

    private void showToast(String aToastText)
    {
        if(null != aToastText && 0 < aToastText.length())
        {
            if(null == toast)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if(null != toast)
            {
                toast.setText(aToastText);
                toast.show();
            }
        }
    }

    /**
     * Updates the play and pause buttons so that only one is visible depending on whether the audio
     * is playing.
     * @param aPlaying True if this is playing.
     */
    void updatePlayPauseButtons(boolean aPlaying)
    {
        // Pause shows only if the service is playing and its playlist is this one. If the service
        // plays another screen's playlist, the play button stays visible.
        boolean visible = aPlaying;
        if(visible)
        {
            visible = isCurrentPlaylistPlaying();
        }

        if(null == playButton)
        {
            playButton = (ImageButton)(findViewById(R.id.play));
        }
        if(null != playButton)
        {
            if (visible)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if(null == pauseButton)
        {
            pauseButton = (ImageButton)(findViewById(R.id.pause));
        }
        if(null != pauseButton)
        {
            if (visible)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns whether the audio cache already holds the file for the given uri.
     */
    boolean isTrackCached(String aUri)
    {
        return null != audioCacheService && null != aUri && 0 < aUri.length()
                && new File(audioCacheService.getFilePath(aUri)).exists();
    }

    /**
     * Marks aTrack current on the playlist, then asks the service to play it by index. aTrack must
     * be a valid adapter position, because the item is read from the adapter.
     */
    private void playTrack(int aTrack)
    {
        if (null != playlist)
        {
            playlist.setCurrentTrack(aTrack);
        }
        AudioItem item = (AudioItem)(getListAdapter().getItem(aTrack));
        if (item != null && null != audioService)
        {
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(3);
            audioService.setAutoResume(false);
            // The service is started as well as bound, so playback can go on after onStop unbinds.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev220552.app305530.extra.TRACK_INDEX", aTrack);
            startService(intent);
            // Clearing the cached view makes updateNowPlaying write the new title.
            trackTitleView = null;             // Cause the new track title to be found.
            // Before the first bind, updates start once the connection arrives. A bound service is
            // refreshed right away.
            if (!serviceBound)
            {
                bindingPending = true;
                bindService(intent, serviceConnection, BIND_AUTO_CREATE);
            }
            else
            {
                updateNowPlaying();
            }
        }
    }

    /**
     * Hands the given playlist to the service, keeping the service's current track when it
     * plays the same list.
     */
    void transferPlaylistToService(Playlist aPlaylist)
    {
        if(null != audioService && null != aPlaylist)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if(null != servicePlaylist)
            {
                // If the service already holds this same playlist object, only the state is
                // copied. Otherwise the lists must match by isSamePlaylist, or the method returns
                // without handing anything over.
                if(!servicePlaylist.isIdentical(playlist))
                {
                    if(!servicePlaylist.isSamePlaylist(aPlaylist))
                    {
                        return;
                    }
                    // The current index is recomputed when it is -1 or points at an item other
                    // than the one the service plays. The new list is searched by item, then by
                    // uri. For example, if a reload moved the playing item from index 2 to 4, the
                    // result is 4.
                    int currentTrack = servicePlaylist.getCurrentTrackIndex();
                    if(currentTrack == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(currentTrack), audioService.getCurrentItem()))
                    {
                        AudioItem item = audioService.getCurrentItem();
                        if(null != item)
                        {
                            currentTrack = aPlaylist.indexOf(item);
                            if(currentTrack == -1)
                            {
                                currentTrack = aPlaylist.indexOfUri(item.getUri());
                            }
                        }
                        else
                        {
                            currentTrack = -1;
                        }
                    }

                    // Only a valid index is applied. With -1, the new list keeps its own current
                    // track.
                    if(aPlaylist.isValidIndex(currentTrack))
                    {
                        aPlaylist.setCurrentTrack(currentTrack);
                    }
                }
                // The new list takes the service's playback state before it replaces the service's
                // list.
                aPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(aPlaylist);
            audioService.setPlayerType(3);
        }
    }

    void setTimeText(String aText)
    {
        if (currentTimeView == null)
        {
            currentTimeView = (TextView)(findViewById(R.id.time_current));
        }
        if (currentTimeView != null)
        {
            currentTimeView.setText(aText);
        }

    }

    /**
     * Only the three RingtoneManager types are accepted, and any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int aType)
    {
        String name;
        switch(aType)
        {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + aType);
        }
        return name;
    }

    /**
     * statusText is recorded even when the view is missing, so the saved state still holds the
     * title.
     */
    void setTrackTitle(String aTrackTitle)
    {
        statusText = aTrackTitle;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView)(findViewById(R.id.track_title));
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(aTrackTitle);
        }
    }

    /**
     * Builds an empty playlist with the fixed id, the saved playback order, repeat OFF and this
     * class as owner. The manager fills it from the four track arrays and saves it, and the result
     * arrives as PLAYLIST_EXPANDED.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev220552.app305530.Radio44631.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio44631_PlaylistManager.class);

        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist newPlaylist = builder.setId("Radio44631/radio_playlist_305530_220552_44631")
                .setAdvanceMode(PlaylistAdvanceMode.AUTOMATIC)
                .setPlaybackOrder(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName()).build();
        if(null != newPlaylist)
        {
            // The playlist is passed through the manager's static slot, not the intent, so it must
            // be set before startService.
            Radio44631_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev220552.app305530.PlaylistManager.extra.FILES_RES_ID",         R.array.Radio44631_track_files);
            intent.putExtra("com.mivorio.dev220552.app305530.PlaylistManager.extra.TITLES_RES_ID",        R.array.Radio44631_track_titles);
            intent.putExtra("com.mivorio.dev220552.app305530.PlaylistManager.extra.DESCRIPTIONS_RES_ID",  R.array.Radio44631_track_descriptions);
            intent.putExtra("com.mivorio.dev220552.app305530.PlaylistManager.extra.TRACK_TYPES_RES_ID",   R.array.Radio44631_track_types);
            intent.putExtra("com.mivorio.dev220552.app305530.PlaylistManager.extra.FILENAME", "Radio44631_playlist.json");
            intent.putExtra("com.mivorio.dev220552.app305530.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else
        {
            // If the builder returns null, the list is redrawn with whatever playlist is already
            // held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updatePlaylistView(getListView());
        }
    }

    /**
     * The saved name comes first, then the local playlist's order, then the service's, then
     * SEQUENTIAL. valueOf throws if the stored name is not a PlaybackOrder constant.
     */
    final PlaybackOrder getPlaylistMode()
    {
        String saved = getSharedPreferences("com.mivorio.dev220552.app305530.AudioActivity", Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaybackOrder order = null == saved ? null : PlaybackOrder.valueOf(saved);
        if(null == order)
        {
            if(null != playlist)
            {
                order = playlist.getPlaybackOrder();
            }
            else if(null != audioService)
            {
                order = audioService.getPlaybackOrder();
            }
            else
            {
                order = PlaybackOrder.SEQUENTIAL;
            }
        }
        return order;
    }

    /**
     * The repeat mode last chosen, else the playlist's, else OFF.
     */
    final RepeatMode getRepeatMode()
    {
        String saved = getSharedPreferences("com.mivorio.dev220552.app305530.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", null);
        if(null != saved)
        {
            return RepeatMode.valueOf(saved);
        }
        return null != playlist ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    /**
     * Empties the track info fields before new info fills them.
     */
    final void clearTrackInfo()
    {
        trackTitle = null;
        trackAlbum = null;
        trackArtist = null;
        trackYear = null;
        trackShoutcast = null;
        trackDescription = null;
    }

    /**
     * New track info shows from the top of the dialog.
     */
    final void resetTrackInfoScroll()
    {
        trackInfoScrollY = 0;
    }

    /**
     * Ends a track info fetch: no item is being fetched and no loader runs.
     */
    final void resetTrackInfoState()
    {
        trackInfoItem = null;
        trackInfoLoader = null;
    }

    /**
     * Saves the first visible row and its pixel offset, plus the playlist's state and current
     * index. For example, row 5 scrolled 12 px above the top saves listIndex 5 and listTop -12.
     */
    private void savePlaybackPosition()
    {
        int index = getListView().getFirstVisiblePosition();
        int top = 0;
        View firstChild = getListView().getChildAt(0);
        if(null != firstChild)
        {
            top = firstChild.getTop();
        }
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if(null != prefs)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if(null != editor)
            {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if(null != playlist)
                {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentTrackIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Compares only playlist identity through isSamePlaylist, so it is true while the service is
     * paused or stopped on this list too.
     */
    final boolean isCurrentPlaylistPlaying()
    {
        boolean isPlaying = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
        return isPlaying;
    }

    /**
     * A device without a TelephonyManager counts as having telephony. Only PHONE_TYPE_NONE reports
     * none.
     */
    private boolean hasTelephony()
    {
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        boolean hasTelephony =
                telephonyManager == null
                        || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        return hasTelephony;
    }

    /**
     * A started service shares its now-playing text, unless that is empty or no_track, plus the
     * uri when the item allows it. Without a started service the current playlist item is
     * described. Empty text falls back to the activity title.
     */
    private Intent createShareIntent()
    {
        String text = "";
        if(null != audioService && audioService.isStarted())
        {
            String nowPlaying = audioService.getNowPlayingText();
            if(null != nowPlaying && 0 < nowPlaying.length() && !nowPlaying.equals(getString(R.string.no_track)))
            {
                text = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = audioService.getCurrentItem();
            if(null != item)
            {
                if (item.shareIncludesUri())
                {
                    if(text.length() > 0)
                    {
                        text += " ";
                    }
                    text += item.getUri();
                }
            }
        }
        else if(null != playlist && playlist.getCurrentTrackIndex() != -1)
        {
            AudioItem item = playlist.getCurrentItem();
            text = describeItem(item);
        }
        if(text.length() == 0)
        {
            String title = ActionBarHelper.getActivityTitle(this, selectedIndex);
            text = getString(R.string.listening_to, title);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);

        return intent;
    }

    /**
     * Until the options menu has created the refresh item, the request is remembered and
     * onCreateOptionsMenu applies it.
     */
    private void showRefreshProgress()
    {
        if(null != refreshMenuItem)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressPending = false;
        }
        else
        {
            refreshProgressPending = true;
        }
    }

    final void hideRefreshProgress()
    {
        if(null != refreshMenuItem)
        {
            refreshMenuItem.setActionView(null);
        }
        refreshProgressPending = false;
    }

    /**
     * Does nothing unless the service plays this playlist. A position of -1 shows as "0:00".
     */
    final void updateNowPlaying()
    {
        if (null != audioService && isCurrentPlaylistPlaying())
        {
            if(audioService.isStarted())
            {
                // The title is written only while the view is not cached, for example right after
                // playTrack cleared it.
                if (trackTitleView == null)
                {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int time = audioService.getCurrentPosition();
                if(time != -1)
                {
                    setTimeText(TimeFormatter.formatMillis(time));
                }
                else
                {
                    setTimeText("0:00");
                }
                if(audioService.isPlaying())
                {
                    if(null != currentTimeView)
                    {
                        // Removing the callback first keeps only one progress update pending.
                        currentTimeView.removeCallbacks(progressUpdater);
                        currentTimeView.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
            else
            {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist goes to the manager's static slot before the SAVE request is started.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev220552.app305530.Radio44631.PlaylistManager.action.SAVE", null, this, Radio44631_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev220552.app305530.PlaylistManager.extra.FILENAME", "Radio44631_playlist.json");
        Radio44631_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Called when the user hits the Back button.
    @Override
    public void onBackPressed()
    {
        AdManager2.onActivitySaveInstanceState(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View aButton)
    {
        if(null != aButton)
        {
            // Transport buttons send intents to the service. Previous and next act on the service
            // only when it plays this playlist. Otherwise they just move this playlist's cursor
            // and redraw the rows.
            int id = aButton.getId();
            if (id == R.id.play)
            {
                if(audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.setPlayerType(3);
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Plays the playlist's current track, or index 0 when there is no playlist.
                    intent.putExtra("com.mivorio.dev220552.app305530.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentTrackIndex() : 0);
                    intent.putExtra("com.mivorio.dev220552.app305530.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    Analytics.sendEvent("Radio", "Play", "Radio44631");
                }
            }
            else if (id == R.id.pause)
            {
                if(audioService != null)
                {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop)
            {
                if(audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev)
            {
                if(null != audioService && isCurrentPlaylistPlaying())
                {
                    Intent intent = new Intent(audioService.getRewindAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if(playlist != null)
                {
                    playlist.previousTrack();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if(null != adapter)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    String msg = getString(R.string.error_no_playlist);
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next)
            {
                if(null != audioService && isCurrentPlaylistPlaying())
                {
                    Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if(playlist != null)
                {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if(null != adapter)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    String msg = getString(R.string.error_no_playlist);
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                }
            }
            else if(id == R.id.indicator_shuffle_box)
            {
                // Any order other than SEQUENTIAL switches back to SEQUENTIAL.
                PlaybackOrder currentMode = getPlaylistMode();
                if(currentMode == PlaybackOrder.SEQUENTIAL)
                {
                    setPlaylistMode(PlaybackOrder.SHUFFLE, "Shuffle is on.");
                }
                else
                {
                    setPlaylistMode(PlaybackOrder.SEQUENTIAL, "Shuffle is off.");
                }
            }
            else if(id == R.id.indicator_repeat_box)
            {
                // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again, with a toast
                // for each step.
                RepeatMode mode = getRepeatMode();
                switch(mode)
                {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem aItem)
    {
        boolean handled;
        // The item id holds the list position that onCreateContextMenu stored, and adding
        // listOffset turns it into a playlist index. Id -1 and unknown groups go to the
        // superclass.
        int idx = aItem.getItemId();
        if (idx != -1)
        {
            idx += listOffset;
            switch(aItem.getGroupId())
            {
                case CONTEXT_MENU_SET_AS_RINGTONE:
                    if(ringtoneMenuEnabled)
                    {
                        setSoundFromItem(idx, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case CONTEXT_MENU_SET_AS_NOTIFICATION:
                    if(notificationMenuEnabled)
                    {
                        setSoundFromItem(idx, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case CONTEXT_MENU_SET_AS_ALARM:
                    if(alarmMenuEnabled)
                    {
                        setSoundFromItem(idx, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case CONTEXT_MENU_SHARE:
                    if(shareMenuEnabled)
                    {
                        Intent intent = null;
                        if(null != playlist)
                        {
                            AudioItem item = playlist.getItem(idx);
                            if(null != item)
                            {
                                // Get the text to share.
                                String title = describeItem(item);
                                if(title.length() == 0)
                                {
                                    title = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, selectedIndex));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, title);
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if(null != intent)
                        {
                            startActivity(intent);
                        }
                    }
                    break;

                case CONTEXT_MENU_TRACK_INFO:
                    if(null != playlist)
                    {
                        AudioItem track = playlist.getItem(idx);
                        if(track != null)
                        {
                            // Only the item is stored here. Showing the progress dialog runs
                            // onPrepareDialog, which starts the fetch.
                            trackInfoItem = track;
                            showDialog(TRACK_INFO_PROGRESS_DIALOG);
                        }
                    }
                    break;

                case CONTEXT_MENU_DOWNLOAD_AND_PLAY:
                    if(null != playlist)
                    {
                        AudioItem item = playlist.getItem(idx);
                        // Only downloadable items that are not live streams can be cached.
                        if (item != null && item.isDownloadable() && !item.getTrackType().isLiveStream())
                        {
                            // A bound cache service is called directly. Otherwise a DOWNLOAD
                            // intent starts the service and carries the uri and the autoplay flag.
                            if(null != audioCacheService)
                            {
                                // Start playback as soon as we get enough data to
                                // begin buffering.
                                audioCacheService.requestDownload(item.getUri(), false, true);
                            }
                            else
                            {
                                // Start the cache service before trying to download.
                                Intent intent = new Intent("com.mivorio.dev220552.app305530.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev220552.app305530.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.mivorio.dev220552.app305530.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            Analytics.sendEvent("Radio", "Play", "Radio44631");
                        }
                    }
                    break;

                case CONTEXT_MENU_DOWNLOAD:
                    if(null != playlist)
                    {
                        AudioItem item = playlist.getItem(idx);
                        if (item != null && item.isDownloadable() && !item.getTrackType().isLiveStream())
                        {
                            if(null != audioCacheService)
                            {
                                audioCacheService.requestDownload(item.getUri(), false, false);
                            }
                            else
                            {
                                // Start the cache service before trying to download.
                                Intent intent = new Intent("com.mivorio.dev220552.app305530.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev220552.app305530.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.mivorio.dev220552.app305530.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case CONTEXT_MENU_CANCEL_DOWNLOAD:
                    if(null != playlist && null != audioCacheService)
                    {
                        AudioItem item = playlist.getItem(idx);
                        if(null != item)
                        {
                            audioCacheService.cancelDownload(item.getUri());
                        }
                    }
                    break;

                case CONTEXT_MENU_PLAY:
                    playTrack(idx);
                    Analytics.sendEvent("Radio", "Play", "Radio44631");
                    break;

                case CONTEXT_MENU_RESUME:
                    playTrack(idx);
                    Analytics.sendEvent("Radio", "Play", "Radio44631");
                    break;

                case CONTEXT_MENU_PAUSE:
                    if(null != audioService && null != playlist)
                    {
                        // Pause and stop act only if the chosen row is the current track of the
                        // playlist the service holds.
                        if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(idx))
                        {
                            audioService.setPlayerType(3);
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                case CONTEXT_MENU_STOP:
                    if(null != audioService && null != playlist)
                    {
                        if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(idx))
                        {
                            audioService.setPlayerType(3);
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                case CONTEXT_MENU_SEEK_TO_START:
                    if(null != audioService && null != playlist)
                    {
                        boolean changed;
                        // On the playing track the service seeks to 0 and the cached progress
                        // resets. On other rows only the cached progress resets, which needs a
                        // bound cache service. The rows are redrawn when anything changed.
                        if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(idx))
                        {
                            audioService.setPlayerType(3);
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if(null != audioCacheService)
                            {
                                audioCacheService.setProgress(playlist.getTrackAt(idx), 0);
                            }
                            changed = true;
                        }
                        else if(null != audioCacheService)
                        {
                            audioCacheService.setProgress(playlist.getTrackAt(idx), 0);
                            changed = true;
                        }
                        else
                        {
                            changed = false;
                        }
                        if(changed)
                        {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if(null != adapter)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case CONTEXT_MENU_DELETE_DOWNLOAD:
                    if(null != playlist)
                    {
                        AudioItem track = playlist.getItem(idx);
                        if(track != null)
                        {
                            // Without a bound cache service, a DELETE intent starts the service
                            // with the track's uri.
                            if(null != audioCacheService)
                            {
                                audioCacheService.deleteItem(track.getUri());
                            }
                            else
                            {
                                Intent intent = new Intent("com.mivorio.dev220552.app305530.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev220552.app305530.extra.FROM_URI", track.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(aItem);
            }
            handled = true;
        }
        else
        {
            handled = super.onContextItemSelected(aItem);
        }
        return handled;
    }

    /**
     * This method is called once when this activity is created.
     * @param aSavedInstanceState This activity's state in a previous incarnation.
     */
    @Override
    public void onCreate(Bundle aSavedInstanceState)
    {
        super.onCreate(aSavedInstanceState);

        setContentView(R.layout.audio_list);

        // The controls stub is replaced by the radio controls layout. A null inflate result hides
        // the stub.
        ViewStub stub = (ViewStub)(findViewById(R.id.music_controls));
        if(null != stub)
        {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View controlsView = stub.inflate();
            if(null == controlsView)
            {
                stub.setVisibility(View.GONE);
            }
            else
            {
                TextView trackTitleText = (TextView)(controlsView.findViewById(R.id.track_title));
                if(null != trackTitleText)
                {
                    try
                    {
                        // The title colour is parsed at run time, and a colour that fails to parse
                        // leaves the default.
                        int trackTitleColor = Color.parseColor("#000000");
                        trackTitleText.setTextColor(trackTitleColor);
                    }
                    catch(IllegalArgumentException ex)
                    {
                        // Do nothing if we can't parse the color.
                    }
                }
            }
        }

        // Set up onClick handlers for buttons.
        if(null == playButton)
        {
            playButton = (ImageButton)(findViewById(R.id.play));
        }
        if(null != playButton)
        {
            playButton.setOnClickListener(this);
        }

        if(null == pauseButton)
        {
            pauseButton = (ImageButton)(findViewById(R.id.pause));
        }
        if(null != pauseButton)
        {
            pauseButton.setOnClickListener(this);
        }

        if(null == stopButton)
        {
            stopButton = (ImageButton)(findViewById(R.id.stop));
        }
        if(null != stopButton)
        {
            stopButton.setOnClickListener(this);
        }


        Analytics.setContext(this);

        // Set up the action bar.
        if(selectedIndex == -1)
        {
            // The navigation index is looked up only once per instance.
            selectedIndex = ActionBarHelper.getSelectedNavigationIndex(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if(null != actionBar)
        {
            ActionBarHelper.setDisplayOptions(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.setupNavigation(this, actionBar, selectedIndex);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView)(findViewById(R.id.background_image));
        if(null != backgroundImage)
        {
            ImageLoader.loadIntoView(backgroundImage, getResources(), R.drawable.radio44631_background_image);
        }

        boolean gettingTrackInfo = false;

        // Restores the track info, status text and refresh flags that onSaveInstanceState wrote
        // under the same keys.
        if(null != aSavedInstanceState)
        {
            showingTrackInfo = aSavedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = aSavedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch that was under way, or a dialog that was showing, counts as getting track
            // info.
            gettingTrackInfo = trackInfoItem != null || showingTrackInfo;
            trackTitle = aSavedInstanceState.getString("TrackInfoTitle");
            trackAlbum = aSavedInstanceState.getString("TrackInfoAlbum");
            trackArtist = aSavedInstanceState.getString("TrackInfoArtist");
            trackYear = aSavedInstanceState.getString("TrackInfoYear");
            trackShoutcast = aSavedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = aSavedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = aSavedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = aSavedInstanceState.getString("StatusText");
            if(statusText != null)
            {
                setTrackTitle(statusText);
            }
            refreshProgressPending = aSavedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshActionNeeded = aSavedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = aSavedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Create the playlist.
        playlistSyncPending = false;
        // If the manager is idle, an expandable playlist is loaded with a one-day max age, or with
        // 0 when track info was in progress. A fixed playlist is built here from the resource
        // arrays.
        if(!Radio44631_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio44631_track_types, R.array.Radio44631_track_files);
            if(playlistExpandable)
            {
                refreshActionNeeded = true;
                loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L);
            }
            else
            {
                playlist = new PlaylistBuilder(this)
                        .setId("Radio44631/radio_playlist_305530_220552_44631")
                        .setTracks(this, R.array.Radio44631_track_files, R.array.Radio44631_track_titles, R.array.Radio44631_track_descriptions, R.array.Radio44631_track_types)
                        .setAdvanceMode(PlaylistAdvanceMode.AUTOMATIC)
                        .setPlaybackOrder(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();

                updatePlaylistView(listView);
            }
        }
        else
        {
            // While the manager is busy, a fresh launch works out the expandable flags, since no
            // saved state holds them. The result arrives through the receiver registered in
            // onStart.
            if(aSavedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio44631_track_types, R.array.Radio44631_track_files);
                refreshActionNeeded = playlistExpandable;
            }
            if(Radio44631_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }

        // Handle media volume buttons.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager2.showBanner(this);
        AdManager2.onActivityCreated(this);

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if(null != display)
        {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu aMenu, View aView, ContextMenu.ContextMenuInfo aContextMenuInfo)
    {
        super.onCreateContextMenu(aMenu, aView, aContextMenuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)(aContextMenuInfo);
        // Items use the raw list position as their id, and onContextItemSelected adds listOffset
        // again.
        int idx = info.position + listOffset;

        if(null != playlist)
        {
            boolean isValid = playlist.isValidIndex(idx);
            if(isValid)
            {
                AudioItem item = playlist.getItem(idx);

                if(item != null)
                {
                    aMenu.setHeaderTitle(item.getTitle());

                    // Always show track info.
                    aMenu.add(CONTEXT_MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
                }
                else
                {
                    aMenu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                // Only show the ringtone item if this device has telephony support.
                boolean hasTelephony = ringtoneMenuEnabled;
                if(hasTelephony)
                {
                    hasTelephony = hasTelephony();
                }
                if(hasTelephony)
                {
                    aMenu.add(CONTEXT_MENU_SET_AS_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
                }

                if(notificationMenuEnabled)
                {
                    aMenu.add(CONTEXT_MENU_SET_AS_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
                }

                if(alarmMenuEnabled)
                {
                    aMenu.add(CONTEXT_MENU_SET_AS_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }

                if(shareMenuEnabled)
                {
                    aMenu.add(CONTEXT_MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int aId)
    {
        Dialog dialog;
        switch(aId)
        {
            case 0:
            {
                dialog = DialogHelper.createDialog(this);
                break;
            }

            // The inflated view is kept so onPrepareDialog can fill it each time the dialog is
            // shown.
            case TRACK_INFO_DIALOG:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new OkDialogListener(this))
                        .setOnCancelListener(new CancelDialogListener(this));
                dialog = builder.create();
                break;

            case TRACK_INFO_PROGRESS_DIALOG:
                ProgressDialog d = new ProgressDialog(this);
                dialog = d;
                d.setMessage(getString(R.string.getting_track_info));
                d.setIndeterminate(true);
                // Cancelling the progress dialog is handed to CancelTaskDialogListener with this
                // activity.
                d.setOnCancelListener(new CancelTaskDialogListener(this));
                break;

            default:
                dialog = super.onCreateDialog(aId);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu aMenu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, aMenu);

        if(shareEnabled)
        {
            MenuItem item = aMenu.findItem(R.id.share);
            if(null != item)
            {
                // The share intent is built now, so it reflects playback as of this menu creation.
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = createShareIntent();
                provider.setShareIntent(shareIntent);
            }
        }
        else
        {
            aMenu.removeItem(R.id.share);
        }

        ActionBarHelper.inflateMenu(inflater, aMenu);

        // The refresh item is kept only for expandable playlists, and a deferred spinner is
        // applied now that the item exists.
        if(refreshActionNeeded)
        {
            refreshMenuItem = aMenu.findItem(R.id.refresh);
            if(refreshProgressPending)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            aMenu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(aMenu);
    }

    /**
     * This method is called from the system right before this activity is destroyed.
     */
    @Override
    protected void onDestroy()
    {
        AdManager2.onActivityDestroyed(this);
        super.onDestroy();

        // Stops a track info fetch that is still running and drops references to the service and
        // the background image.
        if(null != trackInfoLoader)
        {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }

        trackInfoItem = null;
        audioService = null;

        if(null != backgroundImage)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView aListView, View aView, int aPosition, long anId)
    {
        // List positions become playlist indexes by adding listOffset.
        int track = listOffset + aPosition;
        if(track >= 0)
        {
            playTrack(track);
            Analytics.sendEvent("Radio", "Play", "Radio44631");
        }
        super.onListItemClick(aListView, aView, aPosition, anId);
    }

    /**
     * This method is called from the system when the user selects an item in the options menu.
     * @param aMenuItem The menu item that was selected.
     * @return True if the selection was handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem aMenuItem)
    {
        boolean handled = false;

        // Shuffle items apply their mode without marking the item handled.
        switch(aMenuItem.getItemId())
        {
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;

            case R.id.stop:
                if(this.audioService != null)
                {
                    Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaybackOrder.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaybackOrder.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.goto_current_track:
                if(null != playlist && playlist.isValidIndex(playlist.getCurrentTrackIndex()))
                {
                    // The playlist index converts back to a list position by subtracting
                    // listOffset.
                    getListView().setSelection(playlist.getCurrentTrackIndex() - listOffset);
                }
                else
                {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;

            case R.id.refresh:
                // The list position is saved first so updatePlaylistView can restore it once
                // expansion finishes.
                savePlaybackPosition();
                expandPlaylist();
                Analytics.sendEvent("Radio", "Refresh", "Radio44631");
                Analytics.sendCustomEvent("Radio", "Refresh", null);
                handled = true;
                break;

            default:
                break;
        }

        // Unhandled items go first to ActionBarHelper, then to the superclass. Anything handled by
        // this method or the helper returns true.
        if(!handled && !ActionBarHelper.handleOptionsItemSelected(this, aMenuItem))
        {
            handled = super.onOptionsItemSelected(aMenuItem);
        }
        else
        {
            handled = true;
        }

        return handled;
    }

    @Override
    protected void onPause()
    {
        AdManager2.onActivityPaused(this);
        super.onPause();
        savePlaybackPosition();
        configChanging = false;
    }

    @Override
    protected void onPrepareDialog(int aId, Dialog aDialog)
    {
        super.onPrepareDialog(aId, aDialog);
        switch(aId)
        {
            case TRACK_INFO_DIALOG:
                // Each section (artist, album, year, shoutcast, description) shows its heading,
                // divider line and text when the value is non-empty, and hides all three
                // otherwise.
                if(showingTrackInfo && null != trackInfoView)
                {
                    TextView titleText = (TextView)(trackInfoView.findViewById(R.id.title_text));
                    if(null != titleText)
                    {
                        if(null != trackTitle && trackTitle.length() > 0)
                        {
                            titleText.setText(trackTitle);
                        }
                        else
                        {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView)(trackInfoView.findViewById(R.id.artist_text));
                    if (trackArtist != null && trackArtist.length() > 0)
                    {
                        if (artistHeading != null)
                        {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null)
                        {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null)
                        {
                            artistText.setText(trackArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (artistHeading != null)
                        {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null)
                        {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistText != null)
                        {
                            artistText.setVisibility(View.GONE);
                        }
                    }

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView)(trackInfoView.findViewById(R.id.album_text));
                    if (trackAlbum != null && trackAlbum.length() > 0)
                    {
                        if (albumHeading != null)
                        {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null)
                        {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null)
                        {
                            albumText.setText(trackAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (albumHeading != null)
                        {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null)
                        {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumText != null)
                        {
                            albumText.setVisibility(View.GONE);
                        }
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView)(trackInfoView.findViewById(R.id.year_text));
                    if (trackYear != null && trackYear.length() > 0)
                    {
                        if (yearHeading != null)
                        {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null)
                        {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null)
                        {
                            yearText.setText(trackYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (yearHeading != null)
                        {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null)
                        {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText != null)
                        {
                            yearText.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView)(trackInfoView.findViewById(R.id.shoutcast_text));
                    if (trackShoutcast != null && trackShoutcast.length() > 0)
                    {
                        if (shoutcastHeading != null)
                        {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null)
                        {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null)
                        {
                            shoutcastText.setText(trackShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (shoutcastHeading != null)
                        {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null)
                        {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null)
                        {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView)(trackInfoView.findViewById(R.id.description_text));
                    if (trackDescription != null && trackDescription.length() > 0)
                    {
                        if (descriptionHeading != null)
                        {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null)
                        {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null)
                        {
                            descriptionText.setText(trackDescription);
                            descriptionText.setVisibility(View.VISIBLE);

                            final ScrollView scrollView = (ScrollView)(trackInfoView.findViewById(R.id.scrollview));
                            if (scrollView != null)
                            {
                                // The scroll is posted so it runs after the dialog's layout, using
                                // the saved trackInfoScrollY.
                                scrollView.post(new ScrollToPositionRunnable2(this, scrollView));
                            }
                        }
                    }
                    else
                    {
                        if (descriptionHeading != null)
                        {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null)
                        {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionText != null)
                        {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case TRACK_INFO_PROGRESS_DIALOG:
                // Picks a loader: a bundled asset is opened from the assets under the playlist's
                // audio folder, any other non-stream item is read by uri, and a live stream is
                // queried remotely.
                if(null != trackInfoItem)
                {
                    final AudioItem track = trackInfoItem;
                    if(!track.getTrackType().isLiveStream())
                    {
                        trackInfoItem = track;
                        TrackInfoFetchCallback callback = new TrackInfoFetchCallback(this, track);
                        if(track.isAsset())
                        {
                            MetadataExtractorTask taskMetadata = new MetadataExtractorTask(callback);
                            trackInfoLoader = taskMetadata;
                            try
                            {
                                String fn = track.getUri();
                                String audioFolder = playlist.getAudioFolder();
                                // A non-empty audio folder is prefixed. For example, folder
                                // "audio" and uri "a.mp3" open "audio/a.mp3".
                                if(null != audioFolder && !"".equals(audioFolder))
                                {
                                    fn = audioFolder + "/" + fn;
                                }

                                AssetFileDescriptor afd = getAssets().openFd(fn);
                                taskMetadata.execute(afd);
                            }
                            catch(IOException e)
                            {
                                // If the asset cannot be opened, the fetch state is cleared and
                                // the error is reported through the handler, outside this
                                // callback.
                                e.printStackTrace();
                                trackInfoLoader = null;
                                trackInfoItem = null;
                                if(null != handler)
                                {
                                    handler.post(new ErrorTrackInfoRunnable(this, track));
                                }
                            }
                        }
                        else
                        {
                            FileTrackInfoTask task = new FileTrackInfoTask(callback);
                            trackInfoLoader = task;
                            task.execute(track.getUri());
                        }
                    }
                    else
                    {
                        trackInfoItem = track;
                        TrackInfoLoadedCallback callback = new TrackInfoLoadedCallback(this, track);
                        RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
                        trackInfoLoader = task;
                        task.execute(track.getUri());
                    }
                }
                else
                {
                    // With no item to fetch, an error runnable is posted and an analytics event is
                    // logged.
                    if(null != handler)
                    {
                        handler.post(new UnableToGetInfoRunnable(this));
                    }
                    Analytics.sendCustomEvent("Radio", "Show Track Info", "Error (AudioItem null)");
                }
                break;

            case 0:
            {
                DialogHelper.prepareDialog(aDialog);
                break;
            }

            default:
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu aMenu)
    {
        return super.onPrepareOptionsMenu(aMenu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // An expandable playlist is expanded again if the manager reports EXPANDED, or reloaded
        // with a one-day max age if it reports SAVED.
        if(playlistExpandable)
        {
            AdManager2.isEnabled();

            PlaylistStatus status = Radio44631_PlaylistManager.getStatus(this);
            if(status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if(status == PlaylistStatus.SAVED)
            {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle aSavedInstanceState)
    {
        super.onRestoreInstanceState(aSavedInstanceState);
        listState = aSavedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The list state is applied once, then dropped so later resumes keep the current scroll.
        if(listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AdManager2.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks that a configuration change is under way, and onPause resets the flag.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle aSavedInstanceState)
    {
        super.onSaveInstanceState(aSavedInstanceState);

        // Save the current list state so we can restore the correct scroll position later when this
        // activity is recreated.
        listState = getListView().onSaveInstanceState();
        // These keys must match the ones onCreate and onRestoreInstanceState read back.
        aSavedInstanceState.putParcelable("listState", listState);
        if(null != trackInfoItem)
        {
            aSavedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        aSavedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll is captured only while it is showing.
        if(showingTrackInfo && null != trackInfoView)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if(null != scrollView)
            {
                trackInfoScrollY = scrollView.getScrollY();
                aSavedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        aSavedInstanceState.putString("TrackInfoTitle", trackTitle);
        aSavedInstanceState.putString("TrackInfoAlbum", trackAlbum);
        aSavedInstanceState.putString("TrackInfoArtist", trackArtist);
        aSavedInstanceState.putString("TrackInfoYear", trackYear);
        aSavedInstanceState.putString("TrackInfoShoutcast", trackShoutcast);
        aSavedInstanceState.putString("TrackInfoDescription", trackDescription);
        aSavedInstanceState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
        aSavedInstanceState.putBoolean("NeedRefreshAction", refreshActionNeeded);
        aSavedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        aSavedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        AdManager2.onActivityStarted(this);
        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.setSelectedNavigationItem(actionBar, selectedIndex);

        playerType = PodcastPreferences.getPlayMode(this);
        // A bind starts only when neither bound nor pending. The connection object later supplies
        // audioService.
        if(!serviceBound && !bindingPending)
        {
            bindingPending = true;
            Intent intent = new Intent("com.mivorio.dev220552.app305530.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev220552.app305530.extra.PLAYER_TYPE", 3);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when null, so onStart never registers one
        // twice.
        if(audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev220552.app305530.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev220552.app305530.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev220552.app305530.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev220552.app305530.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev220552.app305530.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new RadioAudioServiceReceiver(this);

            if (null != audioServiceReceiver)
            {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if(setRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev220552.app305530.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev220552.app305530.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new RadioSetRingtoneReceiver(this);

            if(null != setRingtoneReceiver)
            {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if(playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev220552.app305530.Radio44631.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev220552.app305530.Radio44631.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev220552.app305530.Radio44631.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev220552.app305530.Radio44631.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev220552.app305530.Radio44631.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new RadioPlaylistManagerReceiver(this);

            if(null != playlistManagerReceiver)
            {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Brings the title, time and buttons up to date with a service that is already connected.
        updateNowPlaying();
        Analytics.onActivityStart(this, "Radio");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving or expanding it.
        if(playlistExpandable)
        {
            if(!Radio44631_PlaylistManager.isSavingOrExpanding(this))
            {
                savePlaylist();
            }
        }

        if(trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // Unbinds only a bound service and resets both binding flags so the next onStart binds
        // again.
        if(serviceBound)
        {
            unbindService(serviceConnection);
            serviceBound = false;
            bindingPending = false;
        }

        if(audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if(setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if(playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cached views are dropped so they are looked up again after restart.
        trackTitleView = null;
        seekBar = null;

        // Hiding the spinner also clears any pending spinner request.
        hideRefreshProgress();

        AdManager2.onActivityStopped(this);
        Analytics.onActivityStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

}
