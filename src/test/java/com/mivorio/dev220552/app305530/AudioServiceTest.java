/*
 * Drives AudioService under Robolectric by starting it with the action intents the screens use,
 * then replaying each recorded start into a ServiceController so onStartCommand runs with a new
 * start id each time. setUp gives ShadowMediaPlayer durations for the two audio URLs and registers
 * a receiver that keeps every service broadcast in `heard`. It also binds one AudioCacheService so
 * the service's cache bind reaches the instance the tests fill. Time moves only when a test idles
 * or advances the main looper, which is how completions, position updates and track changes
 * appear. Playlist's advance rules, SoundboardService and PodcastPreferences are also checked on
 * their own.
 */
package com.mivorio.dev220552.app305530;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.StandInHost;

/**
 * AudioService as the screens start it, the playlist rules it plays by, the live stream's title,
 * the pause around an interstitial, SoundboardService's actions and PodcastPreferences. The test
 * plays the system's part: it hands each started intent to the service and binds the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Package prefix for every action and extra name: broadcasts are matched as X + "broadcast." +
     * name, and extras are read as X + "extra." + name.
     */
    private static final String X = "com.mivorio.dev220552.app305530.";
    /**
     * Base URL on StandInHost's port. Only the live-stream test starts that host; the other tests
     * rely on the media info registered in setUp.
     */
    private static final String HOST = "http://localhost:" + StandInHost.PORT + "/";
    private static final String TONE = HOST + "audio/tone-440.wav";
    private static final String SILENCE = HOST + "audio/silence.wav";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every matching broadcast in arrival order. Tests clear it before a step whose broadcasts
     * they index from 0.
     */
    private final List<Intent> heard = new ArrayList<>();
    private ServiceController<AudioService> controller;
    private AudioService service;
    private AudioCacheService cache;
    /**
     * Incremented before each replayed command, so every onStartCommand gets a fresh id as it
     * would from the system.
     */
    private int startId;

    @Before
    public void setUp() {
        // MediaInfo(2000, 0) gives the tone a 2000 ms duration and no preparation delay, so it
        // completes after the looper advances 2000 ms. The silence file lasts 3000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TONE), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SILENCE), new ShadowMediaPlayer.MediaInfo(3000, 0));
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"STATE_CHANGED", "POSITION_CHANGED", "TRACK_CHANGED",
                "NOW_PLAYING_TEXT_CHANGED", "ERROR"})
            filter.addAction(X + "broadcast." + action);
        // An intent's categories must all appear in the filter, so adding DEFAULT lets broadcasts
        // that carry it still match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, filter);
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        // Set before AudioService is built, so a bind the service makes while being created
        // already gets this cache's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class),
                cache.onBind(null));
        controller = Robolectric.buildService(AudioService.class).create();
        service = controller.get();
        // Runs what creation posted to the main looper before any test step.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Polls up to 200 times, 25 ms apart (about 5 s), idling the looper between checks so results
     * posted from other threads are handled. Fails through assertTrue if the condition never
     * holds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static AudioItem item(String uri, String title) {
        return new AudioItem(uri, title, "", TrackType.TRACK);
    }

    private static Playlist playlist(AudioItem... items) {
        return new Playlist("test", "Test", Arrays.asList(items));
    }

    /** Starts the service with an action as the screens do, and hands it what was started. */
    private void send(String action, int track, int seekTo) {
        // An explicit component intent, so Robolectric records it as a started service that
        // deliver() can replay.
        Intent intent = new Intent(action, null, app, AudioService.class);
        // A negative track leaves TRACK_INDEX out. A track also sets PLAYER_TYPE 3, which the
        // first test expects echoed in the Playing broadcast.
        if (track >= 0) {
            intent.putExtra(X + "extra.TRACK_INDEX", track).putExtra(X + "extra.PLAYER_TYPE", 3);
        }
        // A negative seekTo sends no SEEK_TO extra.
        if (seekTo >= 0) {
            intent.putExtra(X + "extra.SEEK_TO", seekTo);
        }
        app.startService(intent);
        deliver();
    }

    private void deliver() {
        // startService only records the intent. This loop drains the record in order, including
        // any intents started while handling earlier ones, and runs each on the controller's
        // single instance.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            controller.withIntent(next).startCommand(0, ++startId);
        }
        // Then runs the main-looper work the commands posted, such as preparation and broadcasts.
        idle();
    }

    /**
     * Only exact matches of X + "broadcast." + name, kept in the order they were received.
     */
    private List<Intent> heard(String name) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : heard) {
            if (intent.getAction().equals(X + "broadcast." + name)) found.add(intent);
        }
        return found;
    }

    private DataSource source() {
        // Reads the data source set on the service's MediaPlayer through its shadow, which tells a
        // cached file path from a stream URL.
        return shadowOf(service.player.player).getDataSource();
    }

    @Test
    public void playIntentPlaysTheCachedFileOrTheStreamAndBroadcastsWhatItDoes() throws IOException {
        // An empty file is enough, because the shadow player plays from the media info registered
        // for the path, not from the file's bytes.
        File file = new File(app.getCacheDir(), "tone-440.wav");
        assertTrue(file.createNewFile());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Marks TONE as downloaded to this path in the bound cache, so playing track 0 is expected
        // to use the file.
        cache.setFilePath(TONE, file.getPath());
        cache.setDownloaded(TONE, true);
        service.setPlaylist(playlist(item(TONE, "Tone"), item(SILENCE, "Silence")));

        send(service.getPlayAction(), 0, -1);
        assertEquals(DataSource.toDataSource(file.getPath()), source());
        assertTrue(service.isPlayingCachedFile());

        // Cleared so the indexes below refer only to the second play.
        heard.clear();
        // Track 1 with SEEK_TO 500. SILENCE has no cached file, so it is expected to stream.
        send(service.getPlayAction(), 1, 500);
        assertEquals(DataSource.toDataSource(SILENCE), source());
        assertTrue(service.isStreaming());
        assertEquals(1, heard("TRACK_CHANGED").get(0).getIntExtra(X + "extra.TRACK_INDEX", -1));
        List<Intent> states = heard("STATE_CHANGED");
        // Expected order is Preparing first, then Playing.
        assertEquals("Preparing", states.get(0).getStringExtra(X + "extra.STATE"));
        Intent playing = states.get(1);
        assertEquals("Playing", playing.getStringExtra(X + "extra.STATE"));
        assertEquals(3, playing.getIntExtra(X + "extra.PLAYER_TYPE", 0));
        assertEquals(SILENCE, ((AudioItem) playing.getParcelableExtra(X + "extra.CURRENT_ITEM")).getUri());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The foreground notification's text is the item's title followed by the state in
        // parentheses.
        assertEquals("Silence (playing)", notification.extras.getString(Notification.EXTRA_TEXT));

        // Playback starts at 500, so after 1000 ms the first POSITION_CHANGED is expected to
        // report at least 1500.
        advance(1000);
        Intent position = heard("POSITION_CHANGED").get(0);
        assertEquals(SILENCE, position.getStringExtra(X + "extra.FILE"));
        assertTrue(position.getIntExtra(X + "extra.SEEK_POSITION", 0) >= 1500);
    }

    @Test
    public void pausePlaySeekNextPreviousAndStop() {
        service.setPlaylist(playlist(item(TONE, "Tone"), item(SILENCE, "Silence")));
        send(service.getPlayAction(), 0, -1);
        // A negative track and seek send a bare action with no extras.
        send(service.getPauseAction(), -1, -1);
        assertEquals(PlaybackState.Paused, service.getState());
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(service.player.player).getState());
        assertEquals("Tone (paused)", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));

        // Play on the item that is loaded goes on from where it is.
        heard.clear();
        send(service.getPlayAction(), 0, -1);
        assertEquals(PlaybackState.Playing, service.getState());
        // No TRACK_CHANGED is expected, because the same index stays loaded.
        assertTrue(heard("TRACK_CHANGED").isEmpty());
        // Called directly on the service, not through an intent.
        service.seekTo(1500);
        assertTrue(service.getCurrentPosition() >= 1500);

        // Skip moves to index 1 and keeps playing. Rewind then goes back to 0 and reloads TONE.
        send(service.getSkipAction(), -1, -1);
        assertEquals(1, service.getCurrentTrackIndex());
        assertEquals(DataSource.toDataSource(SILENCE), source());
        assertEquals(PlaybackState.Playing, service.getState());
        send(service.getRewindAction(), -1, -1);
        assertEquals(0, service.getCurrentTrackIndex());
        assertEquals(DataSource.toDataSource(TONE), source());

        // Stop sets both the service and its playlist to Stopped, reports position -1 and leaves
        // the foreground.
        send(service.getStopAction(), -1, -1);
        assertEquals(PlaybackState.Stopped, service.getState());
        assertEquals(PlaybackState.Stopped, service.getPlaylist().getPlaybackState());
        assertEquals(-1, service.getCurrentPosition());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void theEndOfAnItemMovesOnByTheRepeatModeOrStops() {
        service.setPlaylist(playlist(item(TONE, "Tone"), item(SILENCE, "Silence")));
        send(service.getPlayAction(), 0, -1);
        // TONE lasts 2000 ms, so advancing 2000 completes it, and under a new service's repeat
        // mode playback moves on to index 1.
        advance(2000);
        assertEquals(1, service.getCurrentTrackIndex());
        assertEquals(PlaybackState.Playing, service.getState());
        // SILENCE is the last item and lasts 3000 ms. Its end stops playback, and the index stays
        // at 1.
        advance(3000);
        assertEquals(PlaybackState.Stopped, service.getState());
        assertEquals(1, service.getCurrentTrackIndex());

        // With ALL_TRACKS, the end of the last item wraps around to index 0.
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        send(service.getPlayAction(), 1, -1);
        advance(3000);
        assertEquals(0, service.getCurrentTrackIndex());
        assertEquals(PlaybackState.Playing, service.getState());
    }

    @Test
    public void advanceFollowsRepeatModeOrderAndAdvanceMode() {
        // These URIs are never played; only Playlist's own index rules are exercised.
        Playlist list = playlist(item("a", "A"), item("b", "B"), item("c", "C"));
        list.setCurrentTrack(0);
        // ONE_TRACK keeps index 0 on COMPLETED, but a MANUAL advance still moves to 1.
        list.setRepeatMode(RepeatMode.ONE_TRACK);
        assertTrue(list.advance(AdvanceReason.COMPLETED));
        assertEquals(0, list.getCurrentTrackIndex());
        assertTrue(list.advance(AdvanceReason.MANUAL));
        assertEquals(1, list.getCurrentTrackIndex());

        // With OFF at the last index, advance returns false and leaves the index at 2.
        list.setRepeatMode(RepeatMode.OFF);
        list.setCurrentTrack(2);
        assertFalse(list.advance(AdvanceReason.COMPLETED));
        assertEquals(2, list.getCurrentTrackIndex());
        // ALL_TRACKS wraps 2 to 0 going forward, and previousTrack wraps 0 back to 2.
        list.setRepeatMode(RepeatMode.ALL_TRACKS);
        assertTrue(list.advance(AdvanceReason.COMPLETED));
        assertEquals(0, list.getCurrentTrackIndex());
        assertTrue(list.previousTrack());
        assertEquals(2, list.getCurrentTrackIndex());

        // MANUAL refuses a COMPLETED advance. The mode is set back to AUTOMATIC so the shuffle
        // check below can move.
        list.advanceMode = PlaylistAdvanceMode.MANUAL;
        assertFalse(list.advance(AdvanceReason.COMPLETED));
        list.advanceMode = PlaylistAdvanceMode.AUTOMATIC;

        // Shuffled without repeat, every item plays once and then the list ends.
        list.setRepeatMode(RepeatMode.OFF);
        list.setPlaybackOrder(PlaybackOrder.SHUFFLE);
        list.setCurrentTrack(1);
        // Starting at 1 of 3 items, exactly 2 moves succeed and together they reach every index,
        // so no item repeats before advance returns false.
        Set<Integer> played = new HashSet<>(Arrays.asList(1));
        int moves = 0;
        for (; list.advance(AdvanceReason.COMPLETED); moves++) {
            played.add(list.getCurrentTrackIndex());
        }
        assertEquals(2, moves);
        assertEquals(3, played.size());
    }

    @Test
    public void anItemThatCannotBeReadOrNoPlaylistEndsInAnErrorBroadcast() {
        // No playlist has been set on this service yet.
        send(service.getPlayAction(), 0, -1);
        assertEquals("There is no playlist to play.",
                heard("ERROR").get(0).getStringExtra(X + "extra.ERROR_MESSAGE"));

        String missing = HOST + "audio/missing.wav";
        // The shadow player throws this IOException when the source is set, as for an item that
        // cannot be read.
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("404"));
        service.setPlaylist(playlist(item(missing, "Missing"), item(TONE, "Tone")));
        heard.clear();
        send(service.getPlayAction(), 0, -1);
        assertEquals(PlaybackState.Stopped, service.getState());
        // The message names the item's title.
        assertEquals("Unable to play Missing", heard("ERROR").get(0).getStringExtra(X + "extra.ERROR_MESSAGE"));

        // An error while playing ends the same way.
        send(service.getPlayAction(), 1, -1);
        // What code 1 (MediaPlayer.MEDIA_ERROR_UNKNOWN) while TONE plays. It is ERROR index 1
        // because index 0 is still the missing item's error.
        shadowOf(service.player.player).invokeErrorListener(1, 0);
        idle();
        assertEquals(PlaybackState.Stopped, service.getState());
        assertEquals("Unable to play Tone", heard("ERROR").get(1).getStringExtra(X + "extra.ERROR_MESSAGE"));
    }

    @Test
    public void aLiveStreamsTitleBecomesTheNowPlayingText() throws Exception {
        // Only this test fetches from the host, so it starts StandInHost here.
        StandInHost.start();
        String live = HOST + "live";
        // A 600000 ms duration keeps the stream from completing during the wait.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(live), new ShadowMediaPlayer.MediaInfo(600000, 0));
        service.setPlaylist(playlist(new AudioItem(live, "Stand-in Radio", "", TrackType.LIVE_STREAM)));
        send(service.getPlayAction(), 0, -1);
        // The title arrives from another thread, so waitFor idles and polls until the now-playing
        // text takes the expected form.
        waitFor(() -> service.getNowPlayingText().startsWith("Live tone, part "));
        // The newest NOW_PLAYING_TEXT_CHANGED must carry the same text the service reports.
        List<Intent> texts = heard("NOW_PLAYING_TEXT_CHANGED");
        assertEquals(service.getNowPlayingText(),
                texts.get(texts.size() - 1).getStringExtra(X + "extra.NOW_PLAYING_TEXT"));
    }

    @Test
    public void aMetadataBlockWithoutPaddingKeepsItsLastCharacters() throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back below for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // A length of 0 sends a chunked response of unspecified length.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                // The ICY status line and icy-metaint:4 tell the reader that 4 audio bytes come
                // before each metadata block.
                out.write("ICY 200 OK\r\nicy-metaint:4\r\n\r\n".getBytes());
                // Four audio bytes, then a length byte of 1, which means 1 × 16 = 16 metadata
                // bytes. StreamTitle='X'; is exactly 16 characters, so no zero padding follows.
                out.write(new byte[] {1, 2, 3, 4, 1});
                out.write("StreamTitle='X';".getBytes());
            }
        });
        server.start();
        try {
            String[] title = new String[1];
            // The one-element array lets the lambda hand the received metadata back to the test
            // thread.
            new StreamMetadataTask((metadata, station) -> title[0] = metadata, 5000)
                    .execute("http://localhost:" + server.getAddress().getPort() + "/");
            // execute works in the background, so the test polls for the title.
            waitFor(() -> title[0] != null);
            assertEquals("X", title[0]);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void anInterstitialPausesPlaybackAndItsCloseResumesIt() {
        // Static fields outlive a single test, so they are reset before it starts.
        InterstitialHelperBase.pendingAudioItem = null;
        InterstitialHelperBase.audioPlaying = false;
        service.setPlaylist(playlist(item(TONE, "Tone")));
        send(service.getPlayAction(), 0, -1);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialAdController ad = new InterstitialAdController();
        int[] launches = new int[1];
        ad.initializeNetwork(activity);
        // The callback counts launches; the test expects exactly one when the ad closes.
        ad.showNetworkAd(activity, () -> launches[0]++);

        // The screen under the ad pauses.
        InterstitialHelperBase.pauseAudio(activity);
        // pauseAudio starts the service with an intent, which deliver() hands over. audioPlaying
        // is expected true because audio was playing when it paused.
        deliver();
        assertEquals(PlaybackState.Paused, service.getState());
        assertTrue(InterstitialHelperBase.audioPlaying);

        // Closing through the listener is expected to resume playback and run the launch callback
        // once.
        new InterstitialAdListener(ad).onAdClosed();
        deliver();
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals(1, launches[0]);

        // The ad the stand-in never fills reaches the listener joined to the controller.
        ad.initializeNetwork(activity);
        // Lets the load's answer run on the main looper, after which currentAd is still null.
        idle();
        assertEquals(null, ad.currentAd);
    }

    @Test
    public void soundboardAnswersItsActionsThroughWhatItInherits() {
        // A separate service whose intents go straight to startCommand with explicit start ids,
        // with no replay through startService.
        ServiceController<SoundboardService> board = Robolectric.buildService(SoundboardService.class).create();
        SoundboardService soundboard = board.get();
        soundboard.setPlaylist(playlist(item(TONE, "Tone"), item(SILENCE, "Silence")));
        // Soundboard actions use their own soundboard.action. prefix.
        String action = X + "soundboard.action.";
        Intent play = new Intent(action + "PLAY").putExtra(X + "extra.TRACK_INDEX", 0);
        board.withIntent(play).startCommand(0, 1);
        idle();
        assertEquals(PlaybackState.Playing, soundboard.getState());
        assertEquals(1, shadowOf(soundboard).getLastForegroundNotificationId());
        // One second of playback, so a restart shows as a position below 500.
        advance(1000);
        // Play while playing starts the item again.
        board.withIntent(play).startCommand(0, 2);
        assertTrue(soundboard.getCurrentPosition() < 500);

        // Expected results in order: PAUSE pauses 0, PLAY_IF_PAUSED resumes, SKIP plays 1, REWIND
        // plays 0, PAUSE_IF_PLAYING pauses, and STOP stops with the index left at 0. The action
        // name is each assertion's message.
        String[] actions = {"PAUSE", "PLAY_IF_PAUSED", "SKIP", "REWIND", "PAUSE_IF_PLAYING", "STOP"};
        PlaybackState[] states = {PlaybackState.Paused, PlaybackState.Playing, PlaybackState.Playing,
                PlaybackState.Playing, PlaybackState.Paused, PlaybackState.Stopped};
        int[] tracks = {0, 0, 1, 0, 0, 0};
        for (int i = 0; i < actions.length; i++) {
            board.withIntent(new Intent(action + actions[i])).startCommand(0, 3 + i);
            idle();
            assertEquals(actions[i], states[i], soundboard.getState());
            assertEquals(actions[i], tracks[i], soundboard.getCurrentTrackIndex());
        }

        // The URL action plays the intent's data URI, which becomes the current item.
        board.withIntent(new Intent(action + "URL", Uri.parse(SILENCE))).startCommand(0, 9);
        idle();
        assertEquals(PlaybackState.Playing, soundboard.getState());
        assertEquals(SILENCE, soundboard.getCurrentItem().getUri());
    }

    @Test
    public void podcastPreferencesHoldThePlayModeAndTheAnalyticsSwitch() {
        // resolveActivity finds the activity only if the manifest declares it.
        assertNotNull(app.getPackageManager().resolveActivity(new Intent(app, PodcastPreferences.class), 0));
        PodcastPreferences preferences = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        // With nothing stored, the play mode reads as STREAM.
        assertEquals(PlayMode.STREAM, PodcastPreferences.getPlayMode(app));
        ((ListPreference) preferences.findPreference("podcast_play_mode")).setValue("DOWNLOAD_AND_PLAY");
        assertEquals(PlayMode.DOWNLOAD_AND_PLAY, PodcastPreferences.getPlayMode(app));
        assertNotNull(preferences.findPreference("enable_analytics"));
    }
}
