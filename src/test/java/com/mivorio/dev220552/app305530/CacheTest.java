/*
 * Checks the download cache from request to file. AudioCacheService takes requests, starts
 * FileDownloader, AudioCacheSaver or AudioCacheLoader, and tracks each URL's CacheState, while a
 * receiver records every FileDownloader and AudioCache broadcast into `heard`. Robolectric only
 * records started services, so each test takes one with nextStarted, checks its class, and runs it
 * itself, usually through run() on the test thread. Files come over HTTP from StandInHost, which
 * setUp starts, and external storage is reported mounted. The cancel test instead lets a
 * FileDownloader work on its own worker thread and joins that thread before checking.
 */
package com.mivorio.dev220552.app305530;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInHost;

/**
 * The download cache: AudioCacheService with FileDownloader, FileDeleteTask and the saver and
 * loader, against the stand-in host. The test plays the system's part in starting the services.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    private static final String X = "com.mivorio.dev220552.app305530.";
    private static final String HOST = "http://localhost:" + StandInHost.PORT + "/";
    /**
     * The extra that carries a download's source URL in requests and broadcasts.
     */
    private static final String FROM_URI = X + "extra.FROM_URI";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Broadcasts in arrival order; last() searches it from the end.
     */
    private final List<Intent> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandInHost.start();
        // Reported mounted so downloads can go to external storage, where the first test expects
        // the file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"DOWNLOADING", "PROGRESS", "DOWNLOADED", "CANCELLED", "ERROR"})
            filter.addAction(X + "FileDownloader.broadcast." + action);
        for (String action : new String[] {"DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "ERROR", "STATUS_CHANGE",
                "SAVED", "LOADED"})
            filter.addAction(X + "AudioCache.broadcast." + action);
        // An intent's categories must all be in the filter, so DEFAULT lets broadcasts that carry
        // it match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Test
    public void downloadFillsTheCacheWithTheServedBytes() throws Exception {
        String url = HOST + "audio/tone-440.wav";
        Intent start = new Intent(X + "AudioCache.action.DOWNLOAD").putExtra(FROM_URI, url)
                .putExtra(X + "extra.AUTOPLAY", true);
        // Building with the intent and calling startCommand delivers the DOWNLOAD action to
        // onStartCommand.
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class, start).create().startCommand(0, 1).get();
        // Before the worker runs, the URL is only QUEUED.
        assertEquals(CacheState.QUEUED, cache.getStatus(url));

        // Runs the FileDownloader the cache started, to completion on this thread.
        run(FileDownloader.class, nextStarted(FileDownloader.class));
        // The bytes the host serves, read from its data folder, to compare with progress and the
        // saved file.
        byte[] served = Files.readAllBytes(new File(StandInHost.DATA, "audio/tone-440.wav").toPath());
        assertNotNull(last("FileDownloader.broadcast.DOWNLOADING"));
        Intent progress = last("FileDownloader.broadcast.PROGRESS");
        // The last PROGRESS reports both progress and total as the full file length.
        assertEquals(served.length, progress.getLongExtra(X + "extra.PROGRESS_BYTES", 0));
        assertEquals(served.length, progress.getLongExtra(X + "extra.TOTAL_BYTES", 0));
        Intent downloaded = last("AudioCache.broadcast.DOWNLOADED");
        assertTrue(downloaded.getBooleanExtra(X + "extra.AUTOPLAY", false));
        // STATUS_CHANGE carries the state's name as a string.
        assertEquals("DOWNLOADED", last("AudioCache.broadcast.STATUS_CHANGE").getStringExtra(X + "extra.STATUS"));
        assertEquals(CacheState.DOWNLOADED, cache.getStatus(url));
        assertTrue(cache.isCached(url));
        File file = new File(downloaded.getStringExtra(X + "extra.TO_PATH"));
        assertTrue(file.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aCachedUrlIsAnsweredWithoutFetching() throws Exception {
        String url = HOST + "audio/silence.wav";
        AudioCacheService cache = download(url);
        // With the URL already cached, requestDownload returns true and starts no FileDownloader.
        // It answers with ALREADY_IN_CACHE instead, carrying the source, the stored path, and the
        // AUTOPLAY flag set to true.
        assertTrue(cache.requestDownload(url, false, true));
        idle();
        assertNull(shadowOf(app).getNextStartedService());
        Intent already = last("AudioCache.broadcast.ALREADY_IN_CACHE");
        assertEquals(url, already.getStringExtra(FROM_URI));
        assertEquals(cache.getFilePath(url), already.getStringExtra(X + "extra.TO_PATH"));
        assertTrue(already.getBooleanExtra(X + "extra.AUTOPLAY", false));
    }

    @Test
    public void cancellingStopsTheDownloadAndDropsThePartialFile() throws Exception {
        // The test needs this download still running when it cancels.
        String url = HOST + "slow/audio/silence.wav";
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        cache.requestDownload(url, false, false);
        Intent fetch = nextStarted(FileDownloader.class);
        // onStartCommand queues the intent to the IntentService's own worker thread, so unlike
        // run() the download proceeds while the test goes on.
        IntentServiceController<FileDownloader> downloader = Robolectric.buildIntentService(FileDownloader.class, fetch).create();
        downloader.get().onStartCommand(fetch, 0, 1);
        File partial = new File(cache.getFilePath(url));
        // The partial file grows at the cache's path once the first bytes arrive.
        await(() -> partial.length() > 0);
        assertEquals(CacheState.DOWNLOADING, cache.getStatus(url));

        cache.cancelDownload(url);
        // cancelDownload starts FileDownloader again, this time with a cancel intent.
        Intent cancel = nextStarted(FileDownloader.class);
        // The cancel is handed to the running instance, which is expected to call stopSelf.
        downloader.get().onStartCommand(cancel, 0, 2);
        assertTrue(shadowOf(downloader.get()).isStoppedBySelf());
        downloader.destroy();
        // Joins the worker by its IntentService thread name, waiting up to 5 s each, so its
        // cleanup and broadcasts finish before the checks.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().equals("IntentService[FileDownloader]"))
                thread.join(5000);
        idle();
        // Cancelling removes the partial file, sends CANCELLED rather than DOWNLOADED, and sets
        // the state to CANCELLED.
        assertFalse(partial.exists());
        assertEquals(url, last("FileDownloader.broadcast.CANCELLED").getStringExtra(FROM_URI));
        assertNull(last("FileDownloader.broadcast.DOWNLOADED"));
        assertEquals(CacheState.CANCELLED, cache.getStatus(url));
        // The worker then takes the cancel that onStartCommand queued: it is no download
        Robolectric.buildIntentService(FileDownloader.class, cancel).create().handleIntent();
        idle();
        assertNull(last("FileDownloader.broadcast.ERROR"));
        assertEquals(CacheState.CANCELLED, cache.getStatus(url));
    }

    @Test
    public void aDownloadIntoAFolderIsNamedAfterItsSource() {
        File folder = new File(app.getCacheDir(), "downloads");
        folder.mkdirs();
        // TO_PATH names an existing directory, so the file takes the URL's last segment and
        // becomes folder/silence.wav.
        run(FileDownloader.class, new Intent(app, FileDownloader.class).putExtra(FROM_URI, HOST + "audio/silence.wav")
                .putExtra(X + "extra.TO_PATH", folder.getPath()));
        assertEquals(new File(folder, "silence.wav").getPath(), last("FileDownloader.broadcast.DOWNLOADED").getStringExtra(X + "extra.TO_PATH"));
    }

    @Test
    public void deletingRemovesTheCachedFile() throws Exception {
        String url = HOST + "audio/tone-440.wav";
        AudioCacheService cache = download(url);
        String path = cache.getFilePath(url);
        // The cache handles DELETE itself. await then polls, rather than idling once, until
        // DELETED arrives.
        cache.onStartCommand(new Intent(X + "AudioCache.action.DELETE").putExtra(FROM_URI, url), 0, 2);
        await(() -> last("AudioCache.broadcast.DELETED") != null);
        assertEquals(url, last("AudioCache.broadcast.DELETED").getStringExtra(FROM_URI));
        assertEquals(path, last("AudioCache.broadcast.DELETED").getStringExtra(X + "extra.TO_PATH"));
        assertFalse(new File(path).exists());
        assertFalse(cache.isCached(url));
    }

    @Test
    public void aSavedMapLoadsBackAndAMissingFileLoadsEmpty() throws Exception {
        String url = HOST + "audio/silence.wav";
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        // One entry with a path, the downloaded flag, progress 61500 and state PAUSED, all of
        // which must survive the save and load.
        cache.setFilePath(url, "/cache/silence.wav");
        cache.setDownloaded(url, true);
        cache.setProgressStatus(url, 61500, CacheState.PAUSED);
        // SAVE_CACHE starts AudioCacheSaver with the filename, and run() executes it.
        cache.onStartCommand(cacheFile("SAVE_CACHE", "Podcast6844_cache.dat"), 0, 1);
        run(AudioCacheSaver.class, nextStarted(AudioCacheSaver.class));
        assertNotNull(last("AudioCache.broadcast.SAVED"));

        // A second instance reads the same filename through LOAD_CACHE.
        AudioCacheService later = Robolectric.buildService(AudioCacheService.class).create().get();
        later.onStartCommand(cacheFile("LOAD_CACHE", "Podcast6844_cache.dat"), 0, 1);
        run(AudioCacheLoader.class, nextStarted(AudioCacheLoader.class));
        assertEquals("Podcast6844_cache.dat", last("AudioCache.broadcast.LOADED").getStringExtra(X + "extra.FILENAME"));
        assertEquals(CacheState.PAUSED, later.getStatus(url));
        assertEquals("/cache/silence.wav", later.getFilePath(url));
        assertEquals(61500, later.getProgress(url));
        assertTrue(later.isCached(url));

        // Loading a file that was never saved still broadcasts LOADED, and afterwards the URL has
        // no entry. The loaded map replaces what the instance held; it does not merge.
        later.onStartCommand(cacheFile("LOAD_CACHE", "never_saved.dat"), 0, 2);
        run(AudioCacheLoader.class, nextStarted(AudioCacheLoader.class));
        assertEquals("never_saved.dat", last("AudioCache.broadcast.LOADED").getStringExtra(X + "extra.FILENAME"));
        assertFalse(later.hasEntry(url));
    }

    @Test
    public void aRefusedTypeOrAnUnreachableHostEndsInError() throws Exception {
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        // An HTML page must fail with this exact message. Port 1 on localhost only needs some
        // non-empty message.
        String[][] cases = {{HOST + "page.html", "Unacceptable content-type."}, {"http://localhost:1/audio/none.wav", null}};
        for (String[] c : cases) {
            heard.clear();
            cache.requestDownload(c[0], false, false);
            run(FileDownloader.class, nextStarted(FileDownloader.class));
            Intent error = last("AudioCache.broadcast.ERROR");
            assertEquals(c[0], error.getStringExtra(X + "extra.FILE"));
            String message = error.getStringExtra(X + "extra.ERROR_MESSAGE");
            // The message is the assertion's text, so a failure shows it.
            assertTrue(message, c[1] == null ? !message.isEmpty() : c[1].equals(message));
            assertEquals(CacheState.ERROR, cache.getStatus(c[0]));
            // No file may be left at the path the cache assigned.
            assertFalse(new File(cache.getFilePath(c[0])).exists());
        }
    }

    /**
     * Requests the URL, runs the FileDownloader it starts, and asserts the URL is cached before
     * returning the service.
     */
    private AudioCacheService download(String url) {
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        cache.requestDownload(url, false, false);
        run(FileDownloader.class, nextStarted(FileDownloader.class));
        assertTrue(cache.isCached(url));
        return cache;
    }

    private static Intent cacheFile(String action, String filename) {
        return new Intent(X + "AudioCache.action." + action).putExtra(X + "extra.FILENAME", filename);
    }

    /**
     * Takes the next recorded started service and fails unless it is of the given class. If
     * nothing was started, the getComponent call throws NullPointerException.
     */
    private Intent nextStarted(Class<?> service) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The IntentService's worker: handles the intent, then the service ends. */
    private static void run(Class<? extends IntentService> service, Intent intent) {
        // handleIntent runs onHandleIntent on the test thread. destroy ends the service, and idle
        // then delivers what it posted.
        Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
        idle();
    }

    /**
     * The newest broadcast with this action, or null if there is none.
     */
    private Intent last(String action) {
        for (int i = heard.size() - 1; i >= 0; i--)
            if (heard.get(i).getAction().equals(X + action))
                return heard.get(i);
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles and checks every 10 ms for up to 5 s, then asserts the condition.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (idleThen(condition) && System.currentTimeMillis() < deadline)
            Thread.sleep(10);
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Returns true while the condition is still false, so the loop keeps waiting.
     */
    private static boolean idleThen(BooleanSupplier condition) {
        idle();
        return !condition.getAsBoolean();
    }
}
