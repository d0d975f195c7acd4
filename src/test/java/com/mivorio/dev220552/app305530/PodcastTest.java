/*
 * Walks the podcast screens as a user does. Dashboard_000 opens Podcast6844, whose episode list is
 * filled from the feed on StandInHost through Podcast6844_PlaylistManager broadcasts, and a row
 * opens Podcast6844_Episode. One AudioService and one AudioCacheService answer every bind to their
 * START intents, and run() replays each started intent into them or into a new IntentService, so
 * screens, player and cache share state within a test. Activities move through pause, stop,
 * restart and resume in a device's order, with `list` and `shown` holding the current list and
 * episode controllers. Every media source gets a 4000 ms duration.
 */
package com.mivorio.dev220552.app305530;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import standin.StandInHost;

/**
 * The podcast as the dashboard opens it: the episode list filled from the feed on the stand-in host,
 * the episode screen, playing, downloading and deleting an episode, the list's mini player and track
 * info. The test plays the system's part: it hands each started intent to its service and binds the
 * player and the download cache.
 */
@RunWith(RobolectricTestRunner.class)
public class PodcastTest {
    private static final String X = "com.mivorio.dev220552.app305530.";
    /**
     * The first episode's enclosure URL. The second episode lives beside it, as episode-2.wav.
     */
    private static final String EPISODE_1 = "http://localhost:" + StandInHost.PORT + "/podcast/episode-1.wav";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * PlaylistManager broadcasts only; count() and the status checks read them.
     */
    private final List<Intent> heard = new ArrayList<>();
    private AudioCacheService cache;
    private ServiceController<AudioService> player;
    /**
     * Replaced by every openList(); back() restarts and resumes it.
     */
    private ActivityController<Podcast6844> list;
    /**
     * Null when no episode screen is open, which back() relies on.
     */
    private ActivityController<Podcast6844_Episode> shown;
    /**
     * Shared by commands to the player and to the cache, so each gets a fresh id.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        StandInHost.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every data source reports 4000 ms, whatever the feed says, which is why the mini
        // player's maximum is 4000.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "ERROR"})
            filter.addAction(X + "Podcast6844.PlaylistManager.broadcast." + action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, filter);
        bindNewCache();
        Intent bindPlayer = new Intent(X + "audio.action.START", null, app, AudioService.class);
        player = Robolectric.buildService(AudioService.class).create();
        // Any bind whose intent matches bindPlayer gets the player's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bindPlayer, bindPlayer.getComponent(), player.get().onBind(bindPlayer));
    }

    @Test
    public void theListShowsTheFeedsEpisodesAndLoadsTheSavedOneNextTime() throws Exception {
        Podcast6844 podcast = openList();
        ListView list = podcast.getListView();
        // The feed's three episodes become three rows.
        assertEquals(3, list.getCount());
        View row = list.getChildAt(0);
        assertEquals("The market square", text(row, R.id.title));
        assertEquals("0:04 - Stalls, traders & the new fountain", text(row, R.id.description));
        assertEquals("June 3, 2025", text(row, R.id.date));
        assertEquals("Not downloaded", text(row, R.id.status));
        assertEquals("0:02 - From the old mill to the bridge\u2026", text(list.getChildAt(1), R.id.description));
        assertEquals("the relative enclosure, read from the feed's address", EPISODE_1.replace("episode-1", "episode-2"),
                ((AudioItem) list.getItemAtPosition(1)).getUri());
        // Exactly one PLAYLIST_EXPANDED shows the feed was fetched and expanded once, and a
        // playlist file was saved.
        assertEquals(1, count("PLAYLIST_EXPANDED"));
        assertTrue(new File(app.getFilesDir(), "Podcast6844_playlist.json").exists());

        // A second open must load the saved file instead of expanding the feed again.
        openList();
        assertEquals("within a day the saved playlist is loaded, not the feed", 1, count("PLAYLIST_EXPANDED"));
        assertEquals(1, count("PLAYLIST_LOADED"));

        // Replaces the saved playlist with text that cannot be read, so the third open sends
        // PLAYLIST_NOT_LOADED.
        Files.write(new File(app.getFilesDir(), "Podcast6844_playlist.json").toPath(), "not a playlist".getBytes(StandardCharsets.UTF_8));
        openList();
        // reduce((a, b) -> b) keeps the last matching broadcast.
        Intent notLoaded = heard.stream().filter(i -> i.getAction().endsWith("NOT_LOADED")).reduce((a, b) -> b).get();
        assertEquals(PlaylistStatus.ERROR_LOADING.name(), notLoaded.getStringExtra(X + "PlaylistManager.extra.STATUS"));
    }

    @Test
    public void aTapOpensTheEpisodeWithItsDetails() throws Exception {
        Podcast6844_Episode episode = openEpisode(openList(), 1);
        // The row's index is passed under the plain TRACK_INDEX key, with no package prefix.
        assertEquals(1, episode.getIntent().getIntExtra("TRACK_INDEX", -1));
        assertEquals("The river walk", text(episode, R.id.title_text));
        // The track text shows the 1-based position out of the list size.
        assertEquals("2 of 3", text(episode, R.id.track_text));
        assertEquals("May 27, 2025", text(episode, R.id.date_text));
        assertEquals("From the old mill to the bridge\u2026", text(episode, R.id.description_text));
        // Matches the 0:02 shown in this episode's list row.
        assertEquals("0:02", text(episode, R.id.time_total));
        assertEquals("Not downloaded", text(episode, R.id.status_text));
    }

    @Test
    public void playSeekAndPauseKeepTheResumePointForTheNextPlay() throws Exception {
        Podcast6844 podcast = openList();
        Podcast6844_Episode episode = openEpisode(podcast, 0);
        episode.findViewById(R.id.play).performClick();
        run();
        assertEquals(PlaybackState.Playing, player.get().getState());
        assertEquals(EPISODE_1, player.get().getCurrentItem().getUri());
        // Streaming, because this episode was not downloaded.
        assertEquals("Streaming", text(episode, R.id.status_text));
        assertEquals(View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());

        SeekBar bar = (SeekBar) episode.findViewById(R.id.seekbar);
        bar.setProgress(1500);
        // A setProgress made from code reaches the listener with fromUser false, so the test calls
        // onProgressChanged with true, as a user's drag would.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1500, true);
        idle();
        // Within 100 ms of the requested position.
        assertEquals(1500, player.get().getCurrentPosition(), 100);
        episode.findViewById(R.id.pause).performClick();
        run();
        assertEquals(PlaybackState.Paused, player.get().getState());
        assertEquals("Paused", text(episode, R.id.status_text));
        // Pausing stores the position in the cache as the episode's resume point.
        assertEquals(1500, cache.getProgress(EPISODE_1));
        // Stop is reached through the options menu that menu() builds.
        episode.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(episode).findItem(R.id.stop));
        run();
        assertEquals(PlaybackState.Stopped, player.get().getState());

        Podcast6844_Episode again = openEpisode(podcast, 0);
        assertEquals("the list's binds keep its repeat mode", RepeatMode.OFF, player.get().getPlaylist().getRepeatMode());
        // The stored 1500 ms shows in whole seconds as 0:01.
        assertEquals("0:01", text(again, R.id.time_current));
        again.findViewById(R.id.play).performClick();
        // Peeked rather than taken: the play intent carries the resume point as SEEK_TO.
        Intent play = shadowOf(app).peekNextStartedService();
        assertEquals(1500, play.getIntExtra(X + "extra.SEEK_TO", 0));
    }

    @Test
    public void aDownloadShowsInTheListWhenItOpensAgain() throws Exception {
        Podcast6844_Episode episode = openEpisode(openList(), 0);
        // The menu's download goes to the cache, which starts a FileDownloader that run() executes
        // through onHandleIntent.
        episode.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(episode).findItem(R.id.download));
        run();
        waitFor(() -> cache.isCached(EPISODE_1));
        back();
        // Destroying the list lets it release its binds before a new cache instance takes them.
        list.pause().stop().destroy();
        run();
        bindNewCache();
        // The reopened list binds to the fresh cache and still expects the row to read Downloaded.
        Podcast6844 again = openList();
        waitFor(() -> "Downloaded".equals(text(again.getListView().getChildAt(0), R.id.status)));
    }

    @Test
    public void theEpisodesTimeBlinksOnlyWhilePaused() throws Exception {
        Podcast6844_Episode episode = openEpisode(openList(), 0);
        episode.findViewById(R.id.play).performClick();
        run();
        View time = episode.findViewById(R.id.time_current);
        // Two 500 ms steps while playing must both leave the time VISIBLE.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals("the time stands still while playing", View.VISIBLE, time.getVisibility());
        }
        episode.findViewById(R.id.pause).performClick();
        run();
        // While paused, the visibility must differ between two 500 ms steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int first = time.getVisibility();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue("the paused time blinks", first != time.getVisibility());
    }

    @Test
    public void theEpisodesStatusFollowsThePlayer() throws Exception {
        Podcast6844_Episode episode = openEpisode(openList(), 0);
        // Play, pause, then play again, with each click's started intents delivered before the
        // next click.
        for (int button : new int[] {R.id.play, R.id.pause, R.id.play}) {
            episode.findViewById(button).performClick();
            run();
        }
        assertEquals("Streaming", text(episode, R.id.status_text));
        episode.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(episode).findItem(R.id.stop));
        run();
        assertEquals(PlaybackState.Stopped, player.get().getState());
        // After a stop the status text is empty.
        assertEquals("", text(episode, R.id.status_text));

        episode.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(episode).findItem(R.id.download));
        run();
        waitFor(() -> cache.isCached(EPISODE_1));
        episode.findViewById(R.id.play).performClick();
        run();
        // Once downloaded, play uses the cached file and the status reads Playing rather than
        // Streaming.
        assertTrue(player.get().isPlayingCachedFile());
        assertEquals("Playing", text(episode, R.id.status_text));
    }

    @Test
    public void downloadPlayThenDeleteAnEpisodeFromTheScreensMenus() throws Exception {
        // commit writes the mode synchronously, before the list opens and reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(PodcastPreferences.PLAY_MODE, "DOWNLOAD_AND_PLAY").commit();
        Podcast6844 podcast = openList();
        // A resume point of 1000 ms, set before the episode opens.
        cache.setProgress(EPISODE_1, 1000);
        Podcast6844_Episode episode = openEpisode(podcast, 0);
        // In DOWNLOAD_AND_PLAY mode, play is expected to download the file first and then play it
        // from 1000.
        episode.findViewById(R.id.play).performClick();
        run();
        assertTrue("played from the downloaded file", player.get().isPlayingCachedFile());
        assertTrue(cache.isCached(EPISODE_1));
        assertEquals("from the resume point", 1000, player.get().getCurrentPosition(), 100);
        assertEquals(View.GONE, episode.findViewById(R.id.download_progress).getVisibility());
        // Stopped directly so the menu below reflects a downloaded episode that is not playing.
        player.get().stop();
        idle();

        MenuBuilder menu = menu(episode);
        assertTrue("Delete shows for a downloaded episode", menu.findItem(R.id.delete).isVisible());
        assertFalse(menu.findItem(R.id.download).isVisible());
        String path = cache.getFilePath(EPISODE_1);
        episode.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.delete));
        // The delete finishes asynchronously, so the test waits for Deleted, then expects the file
        // gone, a toast, and Download offered again.
        waitFor(() -> "Deleted".equals(text(episode, R.id.status_text)));
        assertFalse(new File(path).exists());
        assertEquals("The downloaded episode was deleted.", ShadowToast.getTextOfLatestToast());
        assertTrue(menu(episode).findItem(R.id.download).isVisible());
    }

    @Test
    public void aSlowDownloadShowsItsProgressAndCanBeCancelled() throws Exception {
        Podcast6844_Episode episode = openEpisode(openList(), 2);
        String url = episode.getCurrentFile();
        episode.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(episode).findItem(R.id.download));
        // This FileDownloader runs on its own worker thread through onStartCommand, so its
        // progress is visible while it works.
        Intent fetch = shadowOf(app).getNextStartedService();
        IntentServiceController<FileDownloader> downloader = Robolectric.buildIntentService(FileDownloader.class, fetch).create();
        downloader.get().onStartCommand(fetch, 0, 1);
        waitFor(() -> episode.findViewById(R.id.download_progress).getVisibility() == View.VISIBLE);
        assertTrue(text(episode, R.id.status_text).startsWith("Downloading"));
        assertTrue(menu(episode).findItem(R.id.cancel_download).isVisible());

        episode.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(episode).findItem(R.id.cancel_download));
        // The cancel item starts FileDownloader again. That intent goes to the running instance,
        // which is expected to stop itself.
        downloader.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        assertTrue(shadowOf(downloader.get()).isStoppedBySelf());
        downloader.destroy();
        waitFor(() -> "Download cancelled".equals(text(episode, R.id.status_text)));
        assertEquals(View.GONE, episode.findViewById(R.id.download_progress).getVisibility());
        assertFalse(cache.isCached(url));
    }

    @Test
    public void theListsMiniPlayerAndTrackInfo() throws Exception {
        Podcast6844 podcast = openList();
        Podcast6844_Episode episode = openEpisode(podcast, 0);
        episode.findViewById(R.id.play).performClick();
        run();
        // 2100 ms of playback, which shows as 0:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // Reopened so the new list shows the playing track in its mini player.
        podcast = openList();
        assertEquals("The market square", text(podcast, R.id.track_title));
        assertEquals(4000, ((android.widget.ProgressBar) podcast.findViewById(R.id.progress)).getMax());
        assertEquals("0:02", text(podcast, R.id.time_current));
        // The playing episode's row shows its marker.
        assertEquals(View.VISIBLE, podcast.getListView().getChildAt(0).findViewById(R.id.play_marker).getVisibility());

        podcast.findViewById(R.id.pause).performClick();
        run();
        Podcast6844 list = podcast;
        // The paused row shows the paused time and its share of the episode.
        waitFor(() -> "Paused at 0:02 (50%)".equals(text(list.getListView().getChildAt(0), R.id.status)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int first = podcast.timeCurrentView.getVisibility();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue("the paused time blinks", first != podcast.timeCurrentView.getVisibility());

        // Track info of an episode not downloaded: its title and description from the feed
        podcast.onContextItemSelected(new RoboMenuItem(1));
        idle();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("The river walk", text(info.findViewById(R.id.title_text)));
        assertEquals("From the old mill to the bridge\u2026", text(info.findViewById(R.id.description_text)));
        // An episode that is not downloaded shows no artist.
        assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());
        assertTrue(podcast.showingTrackInfo);
        info.cancel();
        idle();
        assertFalse(podcast.showingTrackInfo);

        // Downloaded, its tags are read from the file (TrackInfoCallback); cancelling the wait stops that
        cache.requestDownload(podcast.playlist.getItem(1).getUri(), false, false);
        run();
        podcast.onContextItemSelected(new RoboMenuItem(1));
        Dialog loading = ShadowDialog.getLatestDialog();
        // Cancelling the loading dialog must stop the task, clear trackInfoTask, and leave
        // showingTrackInfo false.
        shadowOf(loading).getOnCancelListener().onCancel(loading);
        // Gives the background task time to end before its results are idled through.
        Thread.sleep(200);
        idle();
        assertNull(podcast.trackInfoTask);
        assertFalse(podcast.showingTrackInfo);
        podcast.onContextItemSelected(new RoboMenuItem(1));
        Podcast6844 shown = podcast;
        waitFor(() -> shown.showingTrackInfo);
        // The earlier info dialog object is showing again with the title.
        assertTrue(info.isShowing());
        assertEquals("The river walk", text(info.findViewById(R.id.title_text)));
    }

    @Test
    public void aCancelledExpandErrsOnceAndTheFeedsItemsFollowTheirRules() throws Exception {
        Podcast6844_PlaylistManager manager = Robolectric.buildIntentService(Podcast6844_PlaylistManager.class).create().get();
        // An empty playlist is set as loaded, for the EXPAND that follows.
        Podcast6844_PlaylistManager.setLoadedPlaylist(new PlaylistBuilder("id", "name").build());
        // CANCEL goes through onStartCommand before EXPAND is handled on the test thread. This
        // yields exactly one ERROR, whose status is CANCELLED_EXPANDING.
        manager.onStartCommand(new Intent(X + "Podcast6844.PlaylistManager.action.CANCEL"), 0, 1);
        manager.onHandleIntent(new Intent(X + "Podcast6844.PlaylistManager.action.EXPAND"));
        idle();
        assertEquals(1, count("ERROR"));
        assertEquals("CANCELLED_EXPANDING", heard.get(0).getStringExtra(X + "PlaylistManager.extra.STATUS"));

        try {
            // Truncated XML must end in IOException rather than a list.
            new FeedParser(EPISODE_1).parse(new ByteArrayInputStream("<rss><item><title>x</ti".getBytes(StandardCharsets.UTF_8)));
            throw new AssertionError("a broken feed is no playlist");
        } catch (IOException expected) {
            // PlaylistBuilder.build() then gives none, and the manager ERROR_EXPANDING
        }
        String feed = "<rss><channel><item><title>No audio</title></item><item><title>Long</title>"
                + "<enclosure url=\"/a.mp3\"/><itunes:duration xmlns:itunes=\"x\">1:02:03</itunes:duration></item></channel></rss>";
        List<AudioItem> items = new FeedParser(EPISODE_1).parse(new ByteArrayInputStream(feed.getBytes(StandardCharsets.UTF_8)));
        assertEquals("an item without an enclosure is no episode", 1, items.size());
        // /a.mp3 resolves against the host root of the address given to FeedParser.
        assertEquals("http://localhost:" + StandInHost.PORT + "/a.mp3", items.get(0).getUri());
        // 1:02:03 gives 3600 + 120 + 3 = 3723.
        assertEquals(3723, items.get(0).getDuration());
    }

    @Test
    public void aCacheErrorAboutTheEpisodeShowsItsMessage() throws Exception {
        Podcast6844_Episode episode = openEpisode(openList(), 0);
        // An error broadcast for this episode's URL shows on its status line with an Error:
        // prefix.
        cache.broadcastErrorMessage(EPISODE_1, "disk full");
        idle();
        assertEquals("Error: disk full", text(episode, R.id.status_text));
    }

    /** A new cache service takes the binds, as after the system destroyed the unbound one. */
    private void bindNewCache() {
        // The same START intent the screens bind with, so their binds reach this new instance.
        Intent bindCache = new Intent(X + "AudioCache.action.START", null, app, AudioCacheService.class);
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bindCache, bindCache.getComponent(), cache.onBind(bindCache));
    }

    /** Opens the podcast from the dashboard and runs what it starts until the list is filled. */
    private Podcast6844 openList() throws Exception {
        Activity dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        ListView rows = (ListView) dashboard.findViewById(android.R.id.list);
        // Row 1 of the dashboard opens the podcast, and the started activity intent is taken to
        // build it.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Intent open = shadowOf(dashboard).getNextStartedActivity();
        list = Robolectric.buildActivity(Podcast6844.class, open).setup();
        // A fresh list has no episode screen above it.
        shown = null;
        Podcast6844 podcast = list.get();
        run();
        // Waits until all three rows are laid out, since the list fills asynchronously.
        waitFor(() -> podcast.getListView().getChildCount() == 3);
        return podcast;
    }

    /** Taps the row as on a device: back from an episode shown before, then the list stops under the episode. */
    private Podcast6844_Episode openEpisode(Podcast6844 podcast, int row) throws Exception {
        // An episode screen still open is closed first, so only one is ever shown.
        back();
        ListView rows = podcast.getListView();
        rows.performItemClick(rows.getChildAt(row), row, row);
        Intent open = shadowOf(podcast).getNextStartedActivity();
        // The list pauses before the episode is created and stops after it, in the order a device
        // uses.
        list.pause();
        shown = Robolectric.buildActivity(Podcast6844_Episode.class, open).setup();
        list.stop();
        run();
        return shown.get();
    }

    /** Back from the episode screen to the list. */
    private void back() throws Exception {
        if (shown != null) {
            // Back pauses the episode, restarts and resumes the list, and only then stops and
            // destroys the episode.
            shown.pause();
            list.restart().resume();
            shown.stop().destroy();
            shown = null;
            run();
        }
    }

    /** Hands each started intent to its service: the bound player and cache, or a new IntentService. */
    private void run() throws Exception {
        idle();
        // Idles after each intent, so intents started while handling one are also drained.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; idle()) {
            Class<?> type = Class.forName(next.getComponent().getClassName());
            if (type == AudioService.class) {
                player.withIntent(next).startCommand(0, ++startId);
            } else if (type == AudioCacheService.class) {
                // Goes straight to the bound cache's onStartCommand, so its state stays in the one
                // instance.
                cache.onStartCommand(next, 0, ++startId);
            } else {
                IntentService service = Robolectric.buildIntentService(type.asSubclass(IntentService.class), next).create().get();
                // onHandleIntent is protected and is called reflectively on the test thread, so
                // its work finishes before the next intent. getDeclaredMethod finds it only if
                // that class declares it itself.
                Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, next);
            }
        }
    }

    private static MenuBuilder menu(Activity activity) {
        MenuBuilder menu = new MenuBuilder(activity);
        // Creates and prepares the options menu as the panel would, so item visibility reflects
        // the current state.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    private int count(String broadcast) {
        int n = 0;
        for (Intent intent : heard) {
            // The "broadcast." prefix keeps suffixes apart: PLAYLIST_NOT_LOADED does not end in
            // broadcast.PLAYLIST_LOADED.
            n += intent.getAction().endsWith("broadcast." + broadcast) ? 1 : 0;
        }
        return n;
    }

    private static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View view) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 200 times, 20 ms apart (about 4 s), idling the main looper between checks.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
