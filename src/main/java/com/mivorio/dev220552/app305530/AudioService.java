/*
 * The service builds a PlayerController with itself as every listener, creates the focus helper
 * and binds AudioCacheService, whose binder fills audioCache. Playing runs through playFromIntent
 * or skip, rewind or a URL, then playCurrentItem, which picks the data source and prepares
 * asynchronously. From there onPrepared calls resume, and startPlayback takes focus, applies any
 * pending seek, starts, and polls live-stream titles. Every state change goes through
 * setPlaybackState, which mirrors the state to the playlist, reschedules the position ticks,
 * leaves the foreground when stopping and broadcasts STATE_CHANGED. Completion moves the playlist
 * on, and focus changes duck, pause or resume playback.
 */
package com.mivorio.dev220552.app305530;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ServiceInfo;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.IOException;
import java.util.Collections;

/**
 * The app's background player. It plays the items of the playlist it is given (a stream, an asset
 * under the playlist's audio folder, or the file the download cache holds for the item), answers
 * the audio.action intents, and tells the screens what it does through the broadcasts
 * STATE_CHANGED, POSITION_CHANGED, TRACK_CHANGED, NOW_PLAYING_TEXT_CHANGED and ERROR.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MetadataCallback2 {
    /**
     * Action, broadcast and extra names are these prefixes with a name appended, for example
     * ACTION + "PLAY".
     */
    static final String ACTION = "com.mivorio.dev220552.app305530.audio.action.";
    static final String BROADCAST = "com.mivorio.dev220552.app305530.broadcast.";
    static final String EXTRA = "com.mivorio.dev220552.app305530.extra.";
    private static final String CHANNEL_ID = "playback";
    /**
     * The interval between POSITION_CHANGED broadcasts while playing.
     */
    private static final long POSITION_INTERVAL_MILLIS = 1000L;
    /** A live stream's title is read again this long after the last reading. */
    private static final long METADATA_INTERVAL_MILLIS = 10000L;
    /**
     * Handed to each StreamMetadataTask.
     */
    private static final long METADATA_TIMEOUT_MILLIS = 10000L;

    /**
     * Created in onCreate; every new item recreates its media player.
     */
    PlayerController player;
    PlaybackState playbackState = PlaybackState.Stopped;
    FocusState focusState = FocusState.NoFocusNoDuck;
    AudioFocusHelper audioFocus;
    Playlist playlist;
    AudioItem currentItem;
    /** Set by the screen that plays (2 podcast, 3 radio); STATE_CHANGED carries it. */
    int playerType;
    /** Playback paused by a passing loss of focus resumes when focus comes back. */
    boolean autoResume;
    /** When an item ends, the playlist moves on by its modes; otherwise playback stops. */
    boolean continuousPlay = true;
    String nowPlayingText = "";
    boolean playingCachedFile;
    AudioCacheService audioCache;
    /**
     * Milliseconds to seek to once the item is prepared; 0 means start from the beginning, and
     * startPlayback clears it.
     */
    private int pendingSeek;
    /**
     * At most one metadata reading runs at a time; stopMetadata cancels it.
     */
    private StreamMetadataTask metadataTask;
    /**
     * Posted runnables run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            // Re-posts itself only while Playing; setPlaybackState removes it on every change, so
            // only one chain of ticks runs.
            if (playbackState == PlaybackState.Playing) {
                int position = getCurrentPosition();
                String url = currentItem.getUri();
                sendBroadcast(broadcast("POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", position)
                        .putExtra(EXTRA + "FILE", url));
                onProgressChanged(url, position);
                handler.postDelayed(this, POSITION_INTERVAL_MILLIS);
            }
        }
    };

    private final Runnable metadataUpdater = new Runnable() {
        @Override
        public void run() {
            startMetadata();
        }
    };

    /**
     * audioCache is null until the cache service binds and again after it disconnects;
     * playCurrentItem then treats no item as cached.
     */
    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Any binder that is not a LocalBinder is ignored.
            if (binder instanceof LocalBinder) {
                audioCache = (AudioCacheService) ((LocalBinder) binder).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioCache = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Listeners are attached before anything can be played.
        player = new PlayerController();
        player.preparedListener = this;
        player.completionListener = this;
        player.errorListener = this;
        player.infoListener = this;
        audioFocus = new AudioFocusHelper(this);
        // BIND_AUTO_CREATE starts the cache service if it is not running; onDestroy unbinds it.
        bindService(new Intent("com.mivorio.dev220552.app305530.AudioCache.action.START", null, this,
                AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        // Removes the pending position and metadata runnables before the player is released.
        handler.removeCallbacksAndMessages(null);
        stopMetadata();
        player.release();
        audioFocus.abandonFocus();
        unbindService(cacheConnection);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new LocalBinder that hands out this service.
        return new LocalBinder<AudioService>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action does nothing.
        if (intent != null) {
            String action = intent.getAction();
            if (getPlayAction().equals(action)) {
                playFromIntent(intent);
            } else if (getPauseAction().equals(action)) {
                pause(true);
            } else if (getStopAction().equals(action)) {
                stop();
            } else if (getSkipAction().equals(action)) {
                skip();
            } else if (getRewindAction().equals(action)) {
                rewind();
            } else if ((ACTION + "URL").equals(action)) {
                handleUrlIntent(intent);
            } else if ((ACTION + "PAUSE_IF_PLAYING").equals(action)) {
                pauseIfPlaying();
            } else if ((ACTION + "PLAY_IF_PAUSED").equals(action)) {
                playIfPaused(intent);
            }
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    public String getPlayAction() {
        return ACTION + "PLAY";
    }

    public String getPauseAction() {
        return ACTION + "PAUSE";
    }

    public String getStopAction() {
        return ACTION + "STOP";
    }

    /** Next item. */
    public String getSkipAction() {
        return ACTION + "SKIP";
    }

    /** Previous item. */
    public String getRewindAction() {
        return ACTION + "REWIND";
    }

    /** Differs from SoundboardService's, which shares the notification manager. */
    int getNotificationId() {
        return 2;
    }

    int getForegroundType() {
        return ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK;
    }

    void updateFocusState() {
        // A denied request leaves focusState unchanged, and startPlayback still starts playing.
        if (focusState != FocusState.Focused && audioFocus.requestFocus(Playlist.getAudioType())) {
            focusState = FocusState.Focused;
        }
    }

    /** Hooks for subclasses, run when the named event has happened. */
    protected void onPlaybackComplete() {
    }

    protected void onPlaybackError() {
    }

    protected void onPlaybackPaused() {
    }

    protected void onBufferingUpdate() {
    }

    protected void onUrlChanged(String newUrl) {
    }

    protected void onProgressChanged(String url, long progress) {
    }

    /**
     * PLAY: extra.TRACK_INDEX (an index outside the playlist plays its first item),
     * extra.PLAYER_TYPE and the optional extra.SEEK_TO in ms. The item already loaded goes on, from
     * SEEK_TO if given; another item starts.
     */
    void playFromIntent(Intent intent) {
        // Without the extra, the previous playerType stays.
        playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType);
        int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", -1);
        int seekTo = intent.getIntExtra(EXTRA + "SEEK_TO", -1);
        if (playlist == null || playlist.size() == 0) {
            sendBroadcast(broadcast("ERROR").putExtra(EXTRA + "ERROR_MESSAGE", getString(R.string.error_no_playlist)));
            return;
        }
        // An absent TRACK_INDEX reads as -1 and so plays item 0.
        if (!playlist.isValidIndex(index)) {
            index = 0;
        }
        // The same uri while Preparing, Playing or Paused is not reloaded; while Preparing, seekTo
        // only stores the position in pendingSeek.
        if (isStarted() && playlist.getItem(index).isSameItem(currentItem)) {
            playlist.setCurrentTrack(index);
            if (seekTo >= 0) {
                seekTo(seekTo);
            }
            if (isPaused()) {
                resume();
            }
            return;
        }
        playlist.setCurrentTrack(index);
        // An absent SEEK_TO (-1) becomes 0.
        playCurrentItem(Math.max(seekTo, 0));
    }

    /**
     * Loads the playlist's current item and prepares it; onPrepared starts it.
     */
    private void playCurrentItem(int seekTo) {
        AudioItem item = playlist.getCurrentItem();
        // Stops the title polling for the previous item.
        stopMetadata();
        // Compared before currentItem is replaced, so reloading the same uri sends no
        // TRACK_CHANGED.
        boolean changed = !item.isSameItem(currentItem);
        currentItem = item;
        nowPlayingText = item.getTitle();
        pendingSeek = seekTo;
        player.recreate();
        if (changed) {
            sendBroadcast(broadcast("TRACK_CHANGED").putExtra(EXTRA + "TRACK_INDEX", playlist.getCurrentTrackIndex()));
            onUrlChanged(item.getUri());
        }
        // Set before prepareAsync so that onPrepared's check sees Preparing.
        setPlaybackState(PlaybackState.Preparing);
        sendBroadcast(broadcast("NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", nowPlayingText));
        try {
            String uri = item.getUri();
            // A cached file wins over an asset or a URL; with no cache bound, the item plays from
            // its asset or URL.
            playingCachedFile = audioCache != null && audioCache.isCached(uri);
            if (playingCachedFile) {
                player.setDataSource(audioCache.getFilePath(uri));
            } else if (item.isAsset()) {
                // With audio folder "audio" and uri "a.mp3", the opened asset is "audio/a.mp3".
                AssetFileDescriptor afd = getAssets().openFd(playlist.getAudioFolder() + "/" + uri);
                try {
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    afd.close();
                }
            } else {
                player.setDataSource(uri);
            }
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // A missing asset, a bad path or a player in the wrong state all end in fail.
            fail();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A stop or another item while preparing leaves nothing to start.
        if (playbackState == PlaybackState.Preparing) {
            resume();
        }
    }

    private void resume() {
        setPlaybackState(PlaybackState.Playing);
        // updateNotification also puts the service in the foreground.
        updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
        startPlayback();
    }

    void startPlayback() {
        updateFocusState();
        // A pending seek is applied only when it is above 0.
        if (pendingSeek > 0) {
            player.seekTo(pendingSeek);
        }
        pendingSeek = 0;
        player.start();
        // Only live streams have their titles polled.
        if (currentItem.getTrackType().isLiveStream()) {
            startMetadata();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onPlaybackComplete();
        // The hook runs first; at the end of the list, or with continuousPlay off, playback stops.
        if (continuousPlay && playlist != null && playlist.advance(AdvanceReason.COMPLETED)) {
            playCurrentItem(0);
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    private void fail() {
        // Stopping first means STATE_CHANGED Stopped is broadcast before ERROR, and the message
        // names the item that failed.
        stop();
        onPlaybackError();
        sendBroadcast(broadcast("ERROR").putExtra(EXTRA + "ERROR_MESSAGE",
                getString(R.string.audio_error_playing, currentItem.getTitle())));
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Both buffering start and buffering end call the same hook.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            onBufferingUpdate();
        }
        return false;
    }

    /**
     * abandonFocus: a pause the user asked for gives up audio focus; one for a passing loss of
     * focus or an ad keeps it.
     */
    void pause(boolean abandonFocus) {
        // Preparing, Paused and Stopped are left as they are.
        if (playbackState != PlaybackState.Playing) {
            return;
        }
        player.pause();
        if (abandonFocus) {
            audioFocus.abandonFocus();
            focusState = FocusState.NoFocusNoDuck;
        }
        setPlaybackState(PlaybackState.Paused);
        updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_paused) + ")");
    }

    void stop() {
        stopMetadata();
        // Stops the player only when PlayerController allows a stop in its current state.
        if (player.isCommandAllowed(PlayerCommand.STOP)) {
            player.stop();
        }
        pendingSeek = 0;
        // Every stop releases audio focus.
        audioFocus.abandonFocus();
        focusState = FocusState.NoFocusNoDuck;
        setPlaybackState(PlaybackState.Stopped);
    }

    void skip() {
        // When advance returns false, nothing changes.
        if (playlist != null && playlist.advance(AdvanceReason.MANUAL)) {
            playCurrentItem(0);
        }
    }

    void rewind() {
        if (playlist != null && playlist.previousTrack()) {
            playCurrentItem(0);
        }
    }

    /**
     * URL: plays the intent's data, a stream or file URL, as a playlist of its own.
     */
    void handleUrlIntent(Intent intent) {
        String url = intent.getDataString();
        if (url != null && url.length() > 0) {
            // The URL is both title and name, and the new one-item playlist replaces the old one.
            playlist = new Playlist(url, url, Collections.singletonList(new AudioItem(url, url, "", TrackType.TRACK)));
            playlist.setCurrentTrack(0);
            playCurrentItem(0);
        }
    }

    /**
     * PAUSE_IF_PLAYING, sent while an interstitial shows: playback pauses, and the item is left
     * with InterstitialHelperBase so that the ad's close resumes it.
     */
    void pauseIfPlaying() {
        if (playbackState == PlaybackState.Playing) {
            pause(false);
            // pause(false) keeps focus; these statics let the interstitial's close resume this
            // item.
            InterstitialHelperBase.audioPlaying = true;
            InterstitialHelperBase.pendingAudioItem = currentItem;
        }
    }

    /**
     * PLAY_IF_PAUSED: resumes when paused on the item of extra.AUDIO_ITEM (or on any item without
     * one).
     */
    void playIfPaused(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA + "AUDIO_ITEM");
        // Without the extra, a pause on any item resumes.
        if (playbackState == PlaybackState.Paused && (item == null || item.isSameItem(currentItem))) {
            resume();
        }
    }

    /**
     * Sets the state on the service and its playlist and broadcasts STATE_CHANGED.
     */
    void setPlaybackState(PlaybackState state) {
        playbackState = state;
        if (playlist != null) {
            playlist.setPlaybackState(state);
        }
        // The next position tick is dropped on every change; only Playing posts it again.
        handler.removeCallbacks(positionUpdater);
        switch (PlaybackStateSwitchMap.CASES_BY_ORDINAL[state.ordinal()]) {
            case 2: // Stopped
                // stopForeground(true) also removes the notification.
                stopForeground(true);
                break;
            case 3: // Playing
                handler.postDelayed(positionUpdater, POSITION_INTERVAL_MILLIS);
                break;
            case 4: // Paused
                onPlaybackPaused();
                break;
            default:
                break;
        }
        // CURRENT_ITEM is the parcelable AudioItem, or null before anything has played.
        sendBroadcast(broadcast("STATE_CHANGED").putExtra(EXTRA + "STATE", state.name())
                .putExtra(EXTRA + "PLAYER_TYPE", playerType).putExtra(EXTRA + "CURRENT_ITEM", currentItem));
    }

    /**
     * Shows text in the service's notification and keeps the service in the foreground.
     */
    void updateNotification(String text) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // An existing channel with this id is kept, so calling this on every update creates it
            // only once.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.audio_notification_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getString(R.string.app_name)).setContentText(text).setOngoing(true).build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Q on, the foreground type must be given.
            startForeground(getNotificationId(), notification, getForegroundType());
        } else {
            startForeground(getNotificationId(), notification);
        }
    }

    /** The now-playing text: the item's title, or what a live stream last named. */
    String getTrackTitle() {
        return nowPlayingText;
    }

    private void startMetadata() {
        // The state is checked again because a metadataUpdater posted earlier can run after a
        // pause, which ends the polling.
        if (playbackState == PlaybackState.Playing && currentItem.getTrackType().isLiveStream()) {
            metadataTask = new StreamMetadataTask(this, METADATA_TIMEOUT_MILLIS);
            metadataTask.execute(currentItem.getUri());
        }
    }

    private void stopMetadata() {
        handler.removeCallbacks(metadataUpdater);
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
    }

    /**
     * The live stream's title (or its station's name) becomes the now-playing text.
     */
    @Override
    public void onMetadataReceived(String metadata, String stationName) {
        // Cleared once the reading has finished, so stopMetadata does not cancel a task that is
        // already done.
        metadataTask = null;
        if (playbackState != PlaybackState.Playing) {
            return;
        }
        // An empty metadata string with station "Radio" gives "Radio"; when both are empty, the
        // item's title is used.
        String text = metadata.length() > 0 ? metadata : stationName.length() > 0 ? stationName : currentItem.getTitle();
        if (!text.equals(nowPlayingText)) {
            nowPlayingText = text;
            sendBroadcast(broadcast("NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", text));
            updateNotification(text + " (" + getString(R.string.audio_notification_playing) + ")");
        }
        // The next reading is scheduled whether or not the text changed.
        handler.postDelayed(metadataUpdater, METADATA_INTERVAL_MILLIS);
    }

    void onFocusChanged(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            focusState = FocusState.Focused;
            // Restores full volume after ducking.
            player.setVolume(1f, 1f);
            if (autoResume && playbackState == PlaybackState.Paused) {
                resume();
            }
            autoResume = false;
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            focusState = FocusState.NoFocusCanDuck;
            // Ducks to 20% volume.
            player.setVolume(0.2f, 0.2f);
        } else {
            focusState = FocusState.NoFocusNoDuck;
            if (playbackState == PlaybackState.Playing) {
                // A permanent loss pauses and gives up focus. A transient loss pauses, keeps focus
                // and sets autoResume, so that the next GAIN resumes.
                pause(focusChange == AudioManager.AUDIOFOCUS_LOSS);
                autoResume = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
            }
        }
    }

    private Intent broadcast(String name) {
        // setPackage limits the broadcast to this app's receivers.
        return new Intent(BROADCAST + name).addCategory(Intent.CATEGORY_DEFAULT).setPackage(getPackageName());
    }

    Playlist getPlaylist() {
        return playlist;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    int getPlayerType() {
        return playerType;
    }

    void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    void setContinuousPlay(boolean continuousPlay) {
        this.continuousPlay = continuousPlay;
    }

    void setRepeatMode(RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    PlaybackOrder getPlaybackOrder() {
        // SEQUENTIAL when there is no playlist.
        return playlist != null ? playlist.getPlaybackOrder() : PlaybackOrder.SEQUENTIAL;
    }

    AudioItem getCurrentItem() {
        return currentItem;
    }

    int getCurrentTrackIndex() {
        return playlist != null ? playlist.getCurrentTrackIndex() : -1;
    }

    PlaybackState getState() {
        return playbackState;
    }

    String getNowPlayingText() {
        return nowPlayingText;
    }

    boolean isStarted() {
        return playbackState != PlaybackState.Stopped;
    }

    boolean isStopped() {
        return playbackState == PlaybackState.Stopped;
    }

    boolean isPlaying() {
        return playbackState == PlaybackState.Playing;
    }

    boolean isPaused() {
        return playbackState == PlaybackState.Paused;
    }

    /** The player holds a prepared source: position and duration are known. */
    boolean isPrepared() {
        return player.isCommandAllowed(PlayerCommand.START);
    }

    boolean isStreaming() {
        return isStarted() && player.isNetworkSource();
    }

    boolean isPlayingCachedFile() {
        return isStarted() && playingCachedFile;
    }

    /** Milliseconds, -1 when unknown. */
    int getCurrentPosition() {
        // -1 until the player holds a prepared source.
        return isPrepared() ? player.getCurrentPosition() : -1;
    }

    int getDuration() {
        return player.getDuration();
    }

    /** Before the item is prepared the position is kept until it starts. */
    void seekTo(int milliseconds) {
        // A SEEK_TO of 30000 while Preparing is stored in pendingSeek, and startPlayback applies
        // it.
        if (isPrepared()) {
            player.seekTo(milliseconds);
        } else {
            pendingSeek = milliseconds;
        }
    }
}
