/*
 * Keeps a map from remote audio uris to local cache files and drives the background services that
 * fill and persist it. Commands arrive as start intents in onStartCommand or as direct calls
 * through the binder returned by onBind. Downloads, saves and loads are handed to FileDownloader,
 * AudioCacheSaver and AudioCacheLoader with startService. Their results return as broadcasts to
 * the three receivers registered in onCreate, which update this class's package-private fields and
 * re-broadcast under this service's own actions. Every AudioCacheSource method except setListener
 * forwards to cacheStore, with a neutral result once onDestroy has nulled it.
 */
package com.mivorio.dev220552.app305530;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCacheSource {

    private final Handler handler = new Handler();

    /**
     * Current uri-to-file map. A LOADED broadcast replaces it and onDestroy sets it to null, which
     * is why every accessor below checks it.
     */
    AudioCacheSource cacheStore;
    /**
     * Name of the cache file last loaded into cacheStore. Empty means nothing is loaded:
     * requestItem then loads directly, and the save in onDestroy is skipped by saveCache's
     * empty-name check.
     */
    String loadedFile = "";
    /**
     * A cache file requested while a different one was loaded; it waits here until the save of
     * loadedFile ends and the saver receiver loads it.
     */
    String pendingFile = "";
    /**
     * File currently being loaded, null until onCreate sets it empty. Loader broadcasts for any
     * other name are ignored, and loadCache refuses a second load of the same name.
     */
    String loadingFile;
    boolean loading;
    /**
     * Counterpart of loadingFile for saves: saveCache refuses this name, and saver broadcasts for
     * other names are ignored.
     */
    String savingFile;
    boolean saving;

    /**
     * Stored by setListener; this class does not read it itself.
     */
    CacheListener listener;

    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private CacheFileDownloaderReceiver downloaderReceiver;

    /**
     * An empty map exists from construction, so accessors work before onCreate; onCreate replaces
     * it only if it is null or AudioCacheMap.EMPTY.
     */
    public AudioCacheService() {
        cacheStore = new AudioCacheMap();
    }

    /**
     * Unregisters the receivers and resets the in-flight state first, then asks AudioCacheSaver to
     * write loadedFile. The save runs after savingFile has been reset, so saveCache's duplicate
     * check cannot refuse it. Finally the store is detached from its listener and dropped, and
     * later accessor calls return their neutral values.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFile = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFile = "";
        }
        saveCache(loadedFile);
        if (cacheStore != null)
            cacheStore.setListener(null);
        cacheStore = null;

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new LocalBinder around this instance, so bound clients call its
        // public methods directly.
        return new LocalBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals("com.mivorio.dev220552.app305530.AudioCache.action.START")) {

        } else if (action.equals("com.mivorio.dev220552.app305530.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.mivorio.dev220552.app305530.extra.FILENAME");
            // SAVE_CACHE and LOAD_CACHE both fall back to the same fixed file name when the
            // FILENAME extra is null or empty.
            if (filename == null || filename.isEmpty())
                filename = "com.mivorio.dev220552.app305530_cache.dat";
            saveCache(filename);
        } else if (action.equals("com.mivorio.dev220552.app305530.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.mivorio.dev220552.app305530.extra.FILENAME");
            if (filename == null || filename.isEmpty())
                filename = "com.mivorio.dev220552.app305530_cache.dat";
            loadCache(filename);
        } else if (action.equals("com.mivorio.dev220552.app305530.AudioCache.action.SET_ITEM")) {

        } else if (action.equals("com.mivorio.dev220552.app305530.AudioCache.action.DOWNLOAD")) {
            String fromUri = intent.getStringExtra("com.mivorio.dev220552.app305530.extra.FROM_URI");
            // Both boolean extras default to false when the sender leaves them out.
            boolean overwrite = intent.getBooleanExtra("com.mivorio.dev220552.app305530.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev220552.app305530.extra.AUTOPLAY", false);
            requestDownload(fromUri, overwrite, autoplay);
        } else if (action.equals("com.mivorio.dev220552.app305530.AudioCache.action.DELETE")) {
            String fromUri = intent.getStringExtra("com.mivorio.dev220552.app305530.extra.FROM_URI");
            deleteItem(fromUri);
        }

        // With START_NOT_STICKY the system does not restart the service after killing its process
        // unless new start intents are pending.
        return Service.START_NOT_STICKY;
    }

    /**
     * Ensures a listener-backed store and registers the three receivers that carry results back
     * from the worker services. Each receiver is created only once. The saver and loader fields
     * are reset when their receiver is registered, so no stale name blocks the first saveCache or
     * loadCache.
     */
    @Override
    public void onCreate() {
        // EMPTY is a static instance, so a fresh map is made instead of attaching this service's
        // listener to it.
        if (cacheStore == null || cacheStore == AudioCacheMap.EMPTY)
            cacheStore = new AudioCacheMap();
        cacheStore.setListener(new CacheMapListener(this));
        if (downloaderReceiver == null) {
            IntentFilter downloaderFilter =
                    new IntentFilter("com.mivorio.dev220552.app305530.FileDownloader.broadcast.DOWNLOADED");
            downloaderFilter.addAction("com.mivorio.dev220552.app305530.FileDownloader.broadcast.DOWNLOADING");
            downloaderFilter.addAction("com.mivorio.dev220552.app305530.FileDownloader.broadcast.CANCELLED");
            downloaderFilter.addAction("com.mivorio.dev220552.app305530.FileDownloader.broadcast.ERROR");
            // Every category an intent carries must appear in the filter, so listing
            // CATEGORY_DEFAULT lets broadcasts that carry it still match.
            downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new CacheFileDownloaderReceiver(this);
            if (downloaderReceiver != null)
                registerAppReceiver(downloaderReceiver, downloaderFilter);
        }
        if (saverReceiver == null) {
            IntentFilter saverFilter =
                    new IntentFilter("com.mivorio.dev220552.app305530.AudioCacheSaver.broadcast.SAVED");
            saverFilter.addAction("com.mivorio.dev220552.app305530.AudioCacheSaver.broadcast.CANCELLED");
            saverFilter.addAction("com.mivorio.dev220552.app305530.AudioCacheSaver.broadcast.ERROR");
            saverFilter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, saverFilter);
                saving = false;
                savingFile = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter loaderFilter =
                    new IntentFilter("com.mivorio.dev220552.app305530.AudioCacheLoader.broadcast.LOADED");
            loaderFilter.addAction("com.mivorio.dev220552.app305530.AudioCacheLoader.broadcast.CANCELLED");
            loaderFilter.addAction("com.mivorio.dev220552.app305530.AudioCacheLoader.broadcast.ERROR");
            loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, loaderFilter);
                loading = false;
                loadingFile = "";
            }
        }
    }

    /**
     * From API 33 (TIRAMISU) receivers are registered as not exported, which keeps broadcasts from
     * other apps out. Earlier versions use the two-argument call, which has no such flag.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);
    }

    /**
     * Returning true makes the system call onRebind when clients bind again after all of them have
     * unbound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    /**
     * Returns true whenever the uri has an entry, whether or not a file is removed. It returns
     * false for a null store, a null or empty uri, unwritable external storage or an unknown uri.
     * An existing file is deleted by a FileDeleteTask whose DeleteCallback holds the uri and path.
     * A missing file counts as already gone, so the entry is marked not downloaded and READY at
     * once. An entry with an empty path is left unchanged but still yields true.
     */
    public final boolean deleteItem(String uri) {
        boolean bResult = false;
        if (cacheStore == null || uri == null || uri.isEmpty() || !FileUtils.isExternalStorageWritable())
            return bResult;
        if (cacheStore.hasEntry(uri)) {
            String filepath = cacheStore.getFilePath(uri);
            if (filepath != null && !filepath.isEmpty()) {
                File file = new File(filepath);
                if (file.exists()) {
                    FileDeleteTask deleteTask = new FileDeleteTask(new DeleteCallback(this, uri, filepath));
                    deleteTask.execute(filepath);
                } else {
                    cacheStore.setDownloaded(uri, false);
                    cacheStore.setStatus(uri, CacheState.READY);
                }
            }
            bResult = true;
        }
        return bResult;
    }

    /**
     * Only a DOWNLOADING entry causes a CANCEL command to FileDownloader. Every other status,
     * QUEUED included, leaves the entry as it is.
     */
    public final void cancelDownload(String uri) {
        if (cacheStore != null && uri != null && !uri.isEmpty()) {
            final CacheState status = cacheStore.getStatus(uri);
            if (status != CacheState.QUEUED) {
                if (status == CacheState.DOWNLOADING) {
                    Intent cancelIntent = new Intent("com.mivorio.dev220552.app305530.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
                    cancelIntent.putExtra("com.mivorio.dev220552.app305530.extra.FROM_URI", uri);
                    startService(cancelIntent);
                }
            }
        }
    }

    /**
     * Starts a download when overwrite is set, the uri has no entry, or its recorded file is
     * missing. Otherwise it marks the entry READY and broadcasts ALREADY_IN_CACHE with the
     * existing path. It returns true for any non-empty uri while a store exists, unless a download
     * is needed and external storage is not writable. Example: a known uri whose file exists, with
     * overwrite false, starts nothing and returns true.
     */
    public final boolean requestDownload(String uri, boolean overwrite, boolean autoplay) {
        boolean bResult = false;
        if (cacheStore != null && uri != null && uri.length() > 0) {
            bResult = true;
            // The order of the tests matters: getFilePath is reached only for uris that already
            // have an entry.
            if (overwrite || !cacheStore.hasEntry(uri) || !new File(cacheStore.getFilePath(uri)).exists()) {
                if (FileUtils.isExternalStorageWritable()) {
                    // QUEUED is set before the downloader starts; the downloader receiver later
                    // moves the entry to DOWNLOADING, DOWNLOADED, CANCELLED or ERROR.
                    cacheStore.setStatus(uri, CacheState.QUEUED);

                    File folder = new File(cacheStore.getCacheFolder());
                    // Creates the cache folder and any missing parents; a folder that already
                    // exists is left as it is.
                    folder.mkdirs();

                    String filepath = cacheStore.createFilePath(uri);
                    // The path is stored on the entry before the command goes out, so the TO_PATH
                    // extra below reads it back from the store.
                    cacheStore.setFilePath(uri, filepath);

                    Intent intent = new Intent(this, FileDownloader.class);
                    intent.putExtra("com.mivorio.dev220552.app305530.extra.FROM_URI", uri);
                    intent.putExtra("com.mivorio.dev220552.app305530.extra.TO_PATH", cacheStore.getFilePath(uri));
                    intent.putExtra("com.mivorio.dev220552.app305530.extra.ACCEPT_HEADER", "audio/*");
                    intent.putExtra("com.mivorio.dev220552.app305530.extra.AUTOPLAY", autoplay);
                    intent.putExtra("com.mivorio.dev220552.app305530.extra.OVERWRITE", false);
                    ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
                    unacceptableMimeTypes.add("text/html");
                    intent.putStringArrayListExtra("com.mivorio.dev220552.app305530.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
                    startService(intent);
                } else {
                    bResult = false;
                }
            } else {
                // The file is already present, so no download starts; listeners get the existing
                // path together with the caller's autoplay flag.
                cacheStore.setStatus(uri, CacheState.READY);
                Intent intent = new Intent();
                intent.setAction("com.mivorio.dev220552.app305530.AudioCache.broadcast.ALREADY_IN_CACHE");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                String filepath = cacheStore.getFilePath(uri);
                intent.putExtra("com.mivorio.dev220552.app305530.extra.FROM_URI", uri);
                intent.putExtra("com.mivorio.dev220552.app305530.extra.TO_PATH", filepath);
                intent.putExtra("com.mivorio.dev220552.app305530.extra.AUTOPLAY", autoplay);
                sendBroadcast(intent);
            }
        }
        return bResult;
    }

    /**
     * Together with the forwarders below, returns neutral values once the store is gone: an empty
     * item, empty strings, false, NONE and a progress of -1.
     */
    @Override
    public final CacheItem getItem(String uri) {
        return cacheStore != null ? cacheStore.getItem(uri) : CacheItem.empty();
    }

    @Override
    public final String getCacheFolder() {
        return cacheStore != null ? cacheStore.getCacheFolder() : "";
    }

    @Override
    public final boolean hasEntry(String uri) {
        return cacheStore != null && cacheStore.hasEntry(uri);
    }

    @Override
    public final boolean isCached(String uri) {
        return cacheStore != null && cacheStore.isCached(uri);
    }

    @Override
    public final void setDownloaded(String uri, boolean downloaded) {
        if (cacheStore != null)
            cacheStore.setDownloaded(uri, downloaded);
    }

    @Override
    public final void setStatus(String uri, CacheState cacheState) {
        if (cacheStore != null)
            cacheStore.setStatus(uri, cacheState);
    }

    @Override
    public final CacheState getStatus(String uri) {
        return cacheStore != null ? cacheStore.getStatus(uri) : CacheState.NONE;
    }

    @Override
    public final void setFilePath(String uri, String filePath) {
        if (cacheStore != null)
            cacheStore.setFilePath(uri, filePath);
    }

    @Override
    public final String getFilePath(String uri) {
        return cacheStore != null ? cacheStore.getFilePath(uri) : "";
    }

    @Override
    public final String createFilePath(String uri) {
        return cacheStore != null ? cacheStore.createFilePath(uri) : "";
    }

    @Override
    public final void setProgress(String fromUri, int progress) {
        if (cacheStore != null)
            cacheStore.setProgress(fromUri, progress);
    }

    @Override
    public final void setProgressStatus(String fromUri, int progress, CacheState cacheState) {
        if (cacheStore != null)
            cacheStore.setProgressStatus(fromUri, progress, cacheState);
    }

    @Override
    public final int getProgress(String uri) {
        return cacheStore != null ? cacheStore.getProgress(uri) : -1;
    }

    @Override
    public final String getTitle(String uri) {
        return cacheStore != null ? cacheStore.getTitle(uri) : "";
    }

    /**
     * Unlike the other AudioCacheSource methods, this does not forward to cacheStore; the store
     * keeps the CacheMapListener attached in onCreate or by the loader receiver.
     */
    @Override
    public final void setListener(CacheListener cacheListener) {
        this.listener = cacheListener;
    }

    /**
     * Passes the store to AudioCacheSaver as a parcelable extra, which requires cacheStore to be
     * an AudioCacheMap at runtime, or the cast throws. It does nothing for a null or empty name, a
     * missing store, or a name already being saved. savingFile stays set until the saver receiver
     * sees a result for that name.
     */
    final void saveCache(String filename) {
        if (filename == null || filename.length() <= 0 || cacheStore == null ||
                filename.equals(savingFile)) {
            return;
        }
        Intent intent = new Intent(this, AudioCacheSaver.class);
        intent.putExtra("com.mivorio.dev220552.app305530.extra.AUDIO_CACHE", (AudioCacheMap) cacheStore);
        intent.putExtra("com.mivorio.dev220552.app305530.extra.FILENAME", filename);
        saving = true;
        savingFile = filename;
        startService(intent);
    }

    /**
     * Starts AudioCacheLoader for the file and records it as loadingFile. The map arrives later
     * through the loader receiver, which is what sets loadedFile. The call is refused for an empty
     * name, a missing store or a name already loading. pendingFile is cleared when it names this
     * file, so the saver receiver does not load it a second time.
     */
    final void loadCache(String filename) {
        if (filename == null || filename.length() <= 0 || cacheStore == null ||
                filename.equals(loadingFile)) {
            return;
        }
        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("com.mivorio.dev220552.app305530.extra.FILENAME", filename);
        loading = true;
        loadingFile = filename;
        startService(intent);
        if (filename.equals(pendingFile))
            pendingFile = "";
    }

    /**
     * Switches the service to another cache file. With nothing loaded, it loads the file directly.
     * With a different file loaded, the new name waits in pendingFile while the current file is
     * saved, and the saver receiver loads it once the save ends in SAVED, CANCELLED or ERROR.
     * Asking again for the file already loaded only drops any pending request. Example: with a.dat
     * loaded, requestItem("b.dat") saves a.dat and then loads b.dat.
     */
    public final void requestItem(String filename) {
        if (filename == null || filename.length() <= 0) {
            return;
        }
        if (loadedFile == null || loadedFile.length() == 0) {
            loadCache(filename);
        } else if (!filename.equals(loadedFile)) {
            // the current cache is saved first; the pending file is loaded once saving finishes
            pendingFile = filename;
            saveCache(loadedFile);
        } else
            pendingFile = "";
    }

    /**
     * The three ERROR senders share one action and differ only in extras: this one sends an empty
     * FILE, broadcastErrorFile sends the given file, and broadcastErrorMessage also adds
     * ERROR_MESSAGE.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev220552.app305530.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev220552.app305530.extra.FILE", "");
        sendBroadcast(intent);
    }

    final void broadcastErrorFile(String file) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev220552.app305530.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev220552.app305530.extra.FILE", file);
        sendBroadcast(intent);
    }

    final void broadcastErrorMessage(String file, String message) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev220552.app305530.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev220552.app305530.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.mivorio.dev220552.app305530.extra.FILE", file);
        sendBroadcast(intent);
    }

    /**
     * Cancelled, saved and loaded notices carry the name under FILENAME, whereas error and status
     * notices use FILE and download notices use FROM_URI and TO_PATH.
     */
    final void broadcastCancelled(String file) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev220552.app305530.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev220552.app305530.extra.FILENAME", file);
        sendBroadcast(intent);
    }

    final void broadcastSaved(String file) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev220552.app305530.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev220552.app305530.extra.FILENAME", file);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(String file) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev220552.app305530.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev220552.app305530.extra.FILENAME", file);
        sendBroadcast(intent);
    }

    /**
     * The state is sent as the String name of its enum constant.
     */
    final void broadcastStatusChange(String fromUri, CacheState cacheState) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev220552.app305530.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev220552.app305530.extra.STATUS", cacheState.name());
        intent.putExtra("com.mivorio.dev220552.app305530.extra.FILE", fromUri);
        sendBroadcast(intent);
    }

    final void broadcastDeleted(String fromUri, String toFilepath) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev220552.app305530.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev220552.app305530.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev220552.app305530.extra.TO_PATH", toFilepath);
        sendBroadcast(intent);
    }

    final void broadcastDownloading(String fromUri, String toFilepath) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev220552.app305530.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev220552.app305530.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev220552.app305530.extra.TO_PATH", toFilepath);
        sendBroadcast(intent);
    }

    /**
     * autoplay is passed on exactly as the downloader receiver read it from the DOWNLOADED
     * broadcast.
     */
    final void broadcastDownloaded(String fromUri, String toFilepath, boolean autoplay) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev220552.app305530.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev220552.app305530.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev220552.app305530.extra.TO_PATH", toFilepath);
        intent.putExtra("com.mivorio.dev220552.app305530.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }


}
