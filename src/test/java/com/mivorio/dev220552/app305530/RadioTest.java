/*
 * Robolectric tests drive the radio screen end to end. Each opens it from the dashboard's first
 * row and binds it to a real AudioCacheService and AudioService. The app's started service intents
 * are then routed by run(): each goes either into the AudioService's start command or into a new
 * playlist manager built for that one intent. setUp has to come first, because it starts the local
 * HTTP host and registers media info for the bundled asset and the three stream URLs, so the
 * shadowed MediaPlayer can prepare them. Row and decor helpers lay views out at 480x800 before
 * reading them. waitFor covers work that finishes off the main thread.
 */
package com.mivorio.dev220552.app305530;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.StandInHost;

/**
 * The radio screen as the dashboard's "Radio" row opens it, over the stand-in host. The test plays
 * the system's part: it binds the screen to a real AudioService, hands that service the intents
 * the screen starts, and runs the playlist manager's requests.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {
    /**
     * X prefixes every action, extra and broadcast name below. HOST is the local host's base URL.
     * SAVED is a file in the app's private files directory, reached through getFileStreamPath.
     */
    private static final String X = "com.mivorio.dev220552.app305530.";
    private static final String HOST = "http://localhost:" + StandInHost.PORT + "/";
    private static final String SAVED = "Radio44631_playlist.json";

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<AudioService> player;
    private ActivityController<Radio44631> screen;
    private Radio44631 radio;
    /**
     * Rises by one per delivered start command, so each command gets a new, larger id, as the
     * system would hand out.
     */
    private int startId;
    /**
     * Actions of the intents routed to the playlist manager, in delivery order. Tests clear it
     * before reopening so that it holds only the next start's requests.
     */
    private final List<String> handled = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandInHost.start();
        // A file-descriptor data source turns into "asset@" plus its offset. Media info registered
        // under the same key then matches the asset the player opens by descriptor. MediaInfo
        // takes a duration in milliseconds (2000 here, 600000 for each stream) and a preparation
        // delay of 0.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("asset@" + assetOffset()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        for (String stream : new String[] {"live", "slow/audio/tone-440.wav", "slow/audio/silence.wav"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(HOST + stream), new ShadowMediaPlayer.MediaInfo(600000, 0));
        }
        // The cache service is created and bound before the player, so both binders are registered
        // before any activity asks to bind.
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        bind(new Intent(X + "AudioCache.action.START", null, app, AudioCacheService.class), cache.onBind(null));
        // The player is kept as a controller, not a bare instance, because run() must keep
        // delivering start commands through it.
        player = Robolectric.buildService(AudioService.class).create();
        bind(new Intent(X + "audio.action.START", null, app, AudioService.class), player.get().onBind(null));
    }

    /**
     * The descriptor is opened only for its start offset and is closed again by
     * try-with-resources. It must give the same offset the transform in setUp produces for the
     * player's open.
     */
    private long assetOffset() throws Exception {
        try (android.content.res.AssetFileDescriptor asset = app.getAssets().openFd("audio/studio-tone.wav")) {
            return asset.getStartOffset();
        }
    }

    private void bind(Intent intent, android.os.IBinder binder) {
        // A bindService call with an equal intent then connects to this binder and component
        // instead of resolving a real service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
    }

    /** Taps the dashboard's "Radio" row and opens what it starts, then runs what that starts. */
    private Radio44631 openRadio() {
        // setup() runs create, start and resume. Position 0 is clicked with the row's child view
        // and an id of 0.
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        ListView rows = dashboard.getListView();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // The radio activity is built from the very intent the dashboard started, so it gets that
        // intent's extras.
        screen = Robolectric.buildActivity(Radio44631.class, shadowOf(dashboard).getNextStartedActivity()).setup();
        radio = screen.get();
        run();
        return radio;
    }

    /** Hands each service intent the app started to its service, until none is left. */
    private void run() {
        // Ten rounds, each idling the main looper and then draining started services. Handling one
        // intent can post work or start further services, and later rounds pick those up. A chain
        // longer than ten rounds stays queued.
        for (int i = 0; i < 10; i++) {
            idle();
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                if (next.getComponent().getClassName().equals(AudioService.class.getName())) {
                    player.withIntent(next).startCommand(0, ++startId);
                } else {
                    handled.add(next.getAction());
                    // A new intent service is built for each intent, and handleIntent runs it on
                    // the test thread, so its broadcasts have been sent by the time the loop goes
                    // on.
                    Robolectric.buildIntentService(Radio44631_PlaylistManager.class, next).create().handleIntent();
                }
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times with 25 ms real sleeps, about five seconds. It idles between polls
        // so that results posted from background threads reach the views. The final assert fails
        // the test on timeout.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private View row(int position) {
        ListView list = radio.getListView();
        // The list is sized before getView so that rows inflate against a measured parent. Passing
        // a null convertView inflates a fresh row each time, reflecting the adapter's current
        // state.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getAdapter().getView(position, null, list);
    }

    /** The mark a row shows: the indicator's drawable, or 0 when it shows none. */
    private int mark(int position) {
        ImageView indicator = (ImageView) row(position).findViewById(R.id.track_row_indicator);
        // getCreatedFromResId gives the resource the drawable was inflated from, to compare with
        // R.drawable ids.
        return indicator.getVisibility() == View.VISIBLE ? shadowOf(indicator.getDrawable()).getCreatedFromResId() : 0;
    }

    private String text(int id) {
        return ((TextView) radio.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return radio.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The expanded default playlist has four items, and only the second, a relative asset name, is
     * not a live stream. No row is marked until a tap plays one, and then only that row shows the
     * playing indicator.
     */
    @Test
    public void radioRowOpensTheTracksWithThePlaylistFileExpanded() {
        openRadio();
        ListView list = radio.getListView();
        assertEquals(4, list.getCount());
        String[] titles = {"Stand-in Radio", "Studio tone", "Tone relay", "Quiet hour"};
        String[] uris = {HOST + "live", "studio-tone.wav", HOST + "slow/audio/tone-440.wav", HOST + "slow/audio/silence.wav"};
        for (int i = 0; i < 4; i++) {
            AudioItem item = (AudioItem) list.getItemAtPosition(i);
            assertEquals(titles[i], item.getTitle());
            assertEquals(uris[i], item.getUri());
            assertEquals(i != 1, item.getTrackType().isLiveStream());
            assertEquals(titles[i], ((TextView) row(i).findViewById(R.id.track_row_title)).getText().toString());
            assertEquals(0, mark(i));
        }
        list.performItemClick(row(1), 1, 1);
        run();
        assertEquals(R.drawable.indicator_playing, mark(1));
        assertEquals(0, mark(0));
    }

    /**
     * Checks that the play and pause controls, row marks, title and time follow the service
     * through play, pause, next, prev, stop and play. waitFor is needed because the stream's title
     * arrives through metadata read off the main thread.
     */
    @Test
    public void aTapPlaysTheRowAndTheControlsFollowTheService() throws Exception {
        openRadio();
        AudioService service = player.get();
        radio.getListView().performItemClick(row(0), 0, 0);
        run();
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals(HOST + "live", service.getCurrentItem().getUri());
        assertTrue(shown(R.id.pause) && !shown(R.id.play));
        assertEquals(R.drawable.indicator_playing, mark(0));
        // The title follows the stream's own (NOW_PLAYING_TEXT_CHANGED), the time its position
        waitFor(() -> text(R.id.track_title).startsWith("Live tone, part"));
        // Advancing the looper clock three seconds moves the shown position to 0:03, formatted as
        // minutes and two-digit seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("0:03", text(R.id.time_current));

        radio.findViewById(R.id.pause).performClick();
        run();
        assertEquals(PlaybackState.Paused, service.getState());
        assertTrue(shown(R.id.play) && !shown(R.id.pause));
        assertEquals(R.drawable.indicator_paused, mark(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // At 600 ms of paused looper time the time view is in its hidden phase. The check depends
        // on that phase boundary.
        assertEquals("the paused time blinks", View.INVISIBLE, radio.findViewById(R.id.time_current).getVisibility());

        // From the first item, next goes to the asset track, and prev comes back to the live
        // stream.
        radio.findViewById(R.id.next).performClick();
        run();
        assertEquals("studio-tone.wav", service.getCurrentItem().getUri());
        assertEquals("Studio tone", text(R.id.track_title));
        assertTrue(shown(R.id.time_current) && shown(R.id.pause));
        radio.findViewById(R.id.prev).performClick();
        run();
        assertEquals(HOST + "live", service.getCurrentItem().getUri());

        // Stop clears the title and resets the time to 0:00. A later play starts again from the
        // first item.
        radio.findViewById(R.id.stop).performClick();
        run();
        assertEquals(PlaybackState.Stopped, service.getState());
        assertEquals("", text(R.id.track_title));
        assertEquals("0:00", text(R.id.time_current));
        assertTrue(shown(R.id.play) && !shown(R.id.pause));
        radio.findViewById(R.id.play).performClick();
        run();
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals(HOST + "live", service.getCurrentItem().getUri());
    }

    /**
     * The shuffle box toggles between SHUFFLE and SEQUENTIAL. The repeat box cycles OFF,
     * ONE_TRACK, ALL_TRACKS and back to OFF, with a toast at each step. Reading the repeat mode
     * from the service's playlist shows that the menu choice reaches the player. After a reopen,
     * the repeat click saying "Repeating all songs." shows that ONE_TRACK was kept and the cycle
     * continues from it.
     */
    @Test
    public void shuffleAndRepeatToggleSayWhatTheyDoAndAreKept() {
        openRadio();
        radio.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
        assertEquals(PlaybackOrder.SHUFFLE, radio.playlist.getPlaybackOrder());
        radio.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals("Shuffle is off.", ShadowToast.getTextOfLatestToast());
        assertEquals(PlaybackOrder.SEQUENTIAL, radio.playlist.getPlaybackOrder());

        String[] said = {"Repeating the current song.", "Repeating all songs.", "Repeat is off."};
        RepeatMode[] modes = {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF};
        for (int i = 0; i < 3; i++) {
            radio.findViewById(R.id.indicator_repeat_box).performClick();
            assertEquals(said[i], ShadowToast.getTextOfLatestToast());
            assertEquals(modes[i], radio.playlist.getRepeatMode());
        }

        shadowOf(radio).clickMenuItem(R.id.shuffle_mode_on);
        shadowOf(radio).clickMenuItem(R.id.repeat_mode_single);
        assertEquals(PlaybackOrder.SHUFFLE, radio.playlist.getPlaybackOrder());
        assertEquals(RepeatMode.ONE_TRACK, player.get().getPlaylist().getRepeatMode());
        // The next start keeps them: its playlist plays shuffled, and the toggle goes on from there
        screen.pause().stop().destroy();
        run();
        openRadio();
        assertEquals(PlaybackOrder.SHUFFLE, radio.playlist.getPlaybackOrder());
        radio.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals("Repeating all songs.", ShadowToast.getTextOfLatestToast());
    }

    /** Long-presses a row and picks an item of the menu that opens. */
    private void longPress(int position, String choice) {
        // The context menu is built and filled by calling the activity's callbacks directly. The
        // menu info passes the position as both position and id. Every item whose title matches is
        // selected, and no match selects nothing.
        ContextMenu menu = new ContextMenuBuilder(radio);
        radio.onCreateContextMenu(menu, radio.getListView(), new AdapterView.AdapterContextMenuInfo(row(position), position, position));
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(choice)) {
                radio.onContextItemSelected(menu.getItem(i));
            }
        }
    }

    /** The track info dialog's rows that show, as "heading: text" lines after the title. */
    private String trackInfo() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Starts with the title text, then adds a line only for each heading left VISIBLE. For
        // example, a track with only an artist tag gives "title\nArtist: name".
        StringBuilder shown = new StringBuilder(((TextView) dialog.findViewById(R.id.title_text)).getText());
        int[][] rows = {{R.id.artist_heading, R.id.artist_text}, {R.id.album_heading, R.id.album_text},
                {R.id.year_heading, R.id.year_text}, {R.id.shoutcast_heading, R.id.shoutcast_text},
                {R.id.description_heading, R.id.description_text}};
        for (int[] row : rows) {
            TextView heading = (TextView) dialog.findViewById(row[0]);
            if (heading.getVisibility() == View.VISIBLE) {
                shown.append('\n').append(heading.getText()).append(": ")
                        .append(((TextView) dialog.findViewById(row[1])).getText());
            }
        }
        return shown.toString();
    }

    private String showTrackInfo(int position) throws Exception {
        longPress(position, "Track info");
        // Track info is gathered asynchronously, so the flag is polled before the dialog is read.
        waitFor(() -> radio.showingTrackInfo);
        String shown = trackInfo();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clicking the positive button only posts the dismissal, so the looper must idle before
        // the flag reads false.
        idle();
        assertFalse(radio.showingTrackInfo);
        radio.removeDialog(2); // Robolectric prepares a dialog only when it makes it, Android at each show
        return shown;
    }

    @Test
    public void trackInfoShowsTagsOrTheStreamsListenerFigures() throws Exception {
        String file = HOST + "audio/tone-440.wav";
        Playlist saved = new PlaylistBuilder("Radio44631/radio_playlist_305530_220552_44631", "")
                .setTracks(Arrays.asList(new AudioItem("studio-tone.wav", "Studio tone", "Kept in the app", TrackType.TRACK),
                        new AudioItem(file, "Tone file", "", TrackType.TRACK),
                        new AudioItem(HOST + "live", "Stand-in Radio", "Live", TrackType.LIVE_STREAM)))
                .build();
        // Saving three tracks before the screen opens lets the start load this file instead of
        // expanding the default four-item playlist.
        new PlaylistStorage(saved).save(app, SAVED);
        // Asset tags are keyed by the transformed descriptor source, while the file's tags are
        // keyed by its URL string.
        DataSource asset = DataSource.toDataSource("asset@" + assetOffset());
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Stand-in Radio");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_YEAR, "2026");
        // The file row's expected Artist line is filled from the album-artist key.
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "The host");
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
        openRadio();
        assertEquals("the saved playlist loads", 3, radio.getListView().getCount());

        assertEquals("Studio tone\nArtist: Stand-in Radio\nYear: 2026\nDescription: Kept in the app", showTrackInfo(0));
        assertEquals("Tone file\nArtist: The host\nAlbum: Tones", showTrackInfo(1));
        // Two listeners on the live stream, from one address
        URLConnection[] listeners = {new URL(HOST + "live").openConnection(), new URL(HOST + "live").openConnection()};
        // Each connection reads once so that the host counts it as a listener while the dialog is
        // built. Both are closed only after the info is read.
        for (URLConnection listener : listeners) {
            listener.getInputStream().read(new byte[1024]);
        }
        String live = showTrackInfo(2);
        for (URLConnection listener : listeners) {
            listener.getInputStream().close();
        }
        // The live title text carries the now-playing title after a blank line, and the stream
        // row's text spans several lines. The group must be at least 2, for the two connections
        // from one address, with exactly 1 unique. Other counts match any digits.
        Matcher figures = Pattern.compile("Stand-in Radio\n\nLive tone, part \\d+\nStream: On the air\n(\\d+) listening \\(1 unique\\)"
                + "\nPeak: \\d+ listening\nRoom for 32\n128 kbit/s\nDescription: Live").matcher(live);
        assertTrue(live, figures.matches() && Integer.parseInt(figures.group(1)) >= 2);
    }

    /** Whether the action bar shows the refresh spinner in place of the refresh item. */
    private boolean spinning() {
        // The decor is measured and laid out so that the action bar builds its items.
        // refresh_progress is found only while the spinner view is in the hierarchy.
        View decor = radio.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        return decor.findViewById(R.id.refresh_progress) != null;
    }

    @Test
    public void refreshExpandsWithTheSpinnerOnAndTheNextStartLoadsWhatTheStopSaved() throws Exception {
        openRadio();
        assertFalse(spinning());
        // Refresh must start EXPAND. peekNextStartedService leaves the intent queued so that run()
        // still delivers it, and the spinner shows while it is pending.
        shadowOf(radio).clickMenuItem(R.id.refresh);
        idle();
        Intent expand = shadowOf(app).peekNextStartedService();
        assertEquals(X + "Radio44631.PlaylistManager.action.EXPAND", expand.getAction());
        assertTrue(spinning());
        run();
        assertFalse(spinning());
        assertEquals(4, radio.getListView().getCount());

        // Stopping the screen saves the playlist to SAVED. After destroy and a cleared log, the
        // reopen's first manager action is LOAD, and no EXPAND runs.
        screen.pause().stop();
        run();
        assertTrue("the stop saved the playlist", app.getFileStreamPath(SAVED).exists());
        screen.destroy();
        handled.clear();
        openRadio();
        assertEquals(4, radio.getListView().getCount());
        assertEquals("the next start loads it", X + "Radio44631.PlaylistManager.action.LOAD", handled.get(0));
        assertFalse(handled.contains(X + "Radio44631.PlaylistManager.action.EXPAND"));
    }

    /**
     * A saved timestamp 25 hours old makes the start expand again, leaving the status SAVED with
     * the default four items. An unreadable file also expands again, and its last not-loaded
     * broadcast carries ERROR_LOADING. A cancel delivered before an expand runs ends that expand
     * as CANCELLED_EXPANDING.
     */
    @Test
    public void aPlaylistSavedOverADayAgoOrUnreadableIsExpandedAgainAndACancelledExpandErrsOnce() throws Exception {
        new PlaylistStorage(new PlaylistBuilder("Radio44631/radio_playlist_305530_220552_44631", "")
                .setTracks(Arrays.asList(new AudioItem(HOST + "live", "Old", "", TrackType.LIVE_STREAM))).build())
                .save(app, SAVED);
        File file = app.getFileStreamPath(SAVED);
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        long dayAndHourAgo = System.currentTimeMillis() - 25 * 3600 * 1000L;
        // Only the savedTimeMillis value in the saved JSON is rewritten, to 25 hours before now.
        Files.write(file.toPath(), text.replaceAll("\"savedTimeMillis\":\\d+", "\"savedTimeMillis\":" + dayAndHourAgo)
                .getBytes(StandardCharsets.UTF_8));
        openRadio();
        assertEquals(PlaylistStatus.SAVED, Radio44631_PlaylistManager.getStatus(radio));
        assertEquals(4, radio.getListView().getCount());
        assertTrue(handled.contains(X + "Radio44631.PlaylistManager.action.EXPAND"));

        screen.pause().stop().destroy();
        run();
        Files.write(file.toPath(), "not a playlist".getBytes(StandardCharsets.UTF_8));
        handled.clear();
        openRadio();
        assertEquals(4, radio.getListView().getCount());
        assertTrue(handled.contains(X + "Radio44631.PlaylistManager.action.EXPAND"));
        List<Intent> notLoaded = broadcasts("PLAYLIST_NOT_LOADED");
        assertEquals("the unreadable file is the reason", PlaylistStatus.ERROR_LOADING.name(),
                notLoaded.get(notLoaded.size() - 1).getStringExtra(X + "PlaylistManager.extra.STATUS"));

        // A cancel that comes before the expand builds anything ends it as cancelled, with one error
        Radio44631_PlaylistManager manager = Robolectric.buildIntentService(Radio44631_PlaylistManager.class).create().get();
        // onStartCommand gets the cancel before onHandleIntent runs the expand, the same order a
        // queued cancel would take. The error count is taken in between, so only broadcasts from
        // the expand are counted.
        manager.onStartCommand(new Intent(X + "Radio44631.PlaylistManager.action.CANCEL"), 0, 1);
        int errors = broadcasts("ERROR").size();
        manager.onHandleIntent(new Intent(X + "Radio44631.PlaylistManager.action.EXPAND"));
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Radio44631_PlaylistManager.getStatus(radio));
        List<Intent> error = broadcasts("ERROR");
        // Exactly one new ERROR broadcast, and it carries the cancelled status.
        assertEquals(errors + 1, error.size());
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING.name(), error.get(errors).getStringExtra(X + "PlaylistManager.extra.STATUS"));
    }

    private List<Intent> broadcasts(String name) {
        List<Intent> sent = new ArrayList<>();
        // Keeps, in sent order, every app broadcast whose action is the manager's broadcast prefix
        // plus this name.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getAction().equals(X + "Radio44631.PlaylistManager.broadcast." + name)) {
                sent.add(intent);
            }
        }
        return sent;
    }

    /**
     * Sharing the asset track sends only its title, while sharing a live stream also appends its
     * URI. Going to the current track with none playing only toasts.
     */
    @Test
    public void aTrackIsSharedAndTheMenuGoesToTheCurrentOne() {
        openRadio();
        longPress(1, "Share");
        Intent share = shadowOf(radio).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Studio tone", share.getStringExtra(Intent.EXTRA_TEXT));
        longPress(0, "Share");
        assertEquals("Listening to Stand-in Radio " + HOST + "live",
                shadowOf(radio).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(radio).clickMenuItem(R.id.goto_current_track);
        assertEquals("No track is current.", ShadowToast.getTextOfLatestToast());
        ListView list = radio.getListView();
        list.performItemClick(row(3), 3, 3);
        run();
        shadowOf(radio).clickMenuItem(R.id.goto_current_track);
        // A 60 px tall list shows about one row, so a first visible position of 3 proves that the
        // list scrolled to the track playing at position 3.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 60);
        assertEquals(3, list.getFirstVisiblePosition());
    }
}
