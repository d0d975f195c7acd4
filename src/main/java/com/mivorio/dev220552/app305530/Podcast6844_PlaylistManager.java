package com.mivorio.dev220552.app305530;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This IntentService has been created to off-load the main UI thread, by performing intensive playlist tasks this
 * service instead.
 */
public class Podcast6844_PlaylistManager extends IntentService
{

    /**
     * Static, so the last loaded or expanded playlist outlives this service instance and can be
     * read through getLoadedPlaylist() after the service is destroyed. It is replaced only after a
     * successful load or expand.
     */
    private static Playlist sPlaylist = null;

    /**
     * Kept in memory for the error broadcasts. setStatus() also copies it to preferences so other
     * components can read it while this instance is gone.
     */
    private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;
    /**
     * Volatile because onStartCommand() writes it on the main thread while onHandleIntent() reads
     * it on the worker thread. Once true it is never reset, so every later LOAD or EXPAND handled
     * by this same instance reports itself as cancelled.
     */
    private volatile boolean mCancelled;

    // Objects used in order to load and expand playlists.
    private volatile PlaylistStorage mPlaylistStore;
    /**
     * Kept as a field rather than a local so onStartCommand() and onDestroy() can cancel a build
     * that is running on the worker thread.
     */
    private volatile PlaylistBuilder mPlaylistBuilder;

    //-------------------------------------------------------------------------------------------------------------------------
    /** Constructor */
    public Podcast6844_PlaylistManager()
    { super("Podcast6844_PlaylistManager"); }

    //-------------------------------------------------------------------------------------------------------------------------
    /**
     * This method can be used in order to attempt to retrieve the last loaded playlist. This playlist may have just been loaded due to
     * the processed load action with the intent as argument. Or it may still exist from before, because the user had opened it and it
     * had not been replaced by another file.
     * @return null or last loaded playlist.
     */
    static Playlist getLoadedPlaylist()
    { return sPlaylist; }

    //-------------------------------------------------------------------------------------------------------------------------
    /**
     * Loads a playlist from storage. Sets the appropriate status based on the outcome.
     * @param filename Name of the file where the playlist is stored.
     * @param maxAgeMillisecs Amount of time the playlist can be older than; in milli-seconds.
     * @return null or the loaded playlist.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {
        Playlist playlist = null;
        mPlaylistStore = new PlaylistStorage();

        if (mPlaylistStore != null)
        {
            try
            {
                // The time is taken before the load starts, so a slow load does not make the file
                // look older than it is.
                long timeStamp = System.currentTimeMillis();

                mPlaylistStore.load(this, filename);

                // If the load was cancelled, no status is set here. The status stays at LOADING and
                // the caller receives null.
                if (!mPlaylistStore.isCancelled() && !mPlaylistStore.hasFailed())
                {
                    long ageInMillisecs = timeStamp - mPlaylistStore.savedTimeMillis;

                    // A maxAge of zero or less turns the age check off. A negative age means the
                    // file's timestamp is in the future, for example after the clock was changed,
                    // and it is treated as stale rather than accepted.
                    if (maxAgeMillisecs > 0 && (ageInMillisecs < 0 || ageInMillisecs > maxAgeMillisecs))
                    { setStatus(PlaylistStatus.STALE); }
                    else
                    {
                        playlist = mPlaylistStore.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (mPlaylistStore.hasFailed())
                { setStatus(PlaylistStatus.ERROR_LOADING); }
            }
            catch (FileNotFoundException fnfe)
            { setStatus(PlaylistStatus.NOT_FOUND); } // Not an error. Simply doesn't exist.
            catch (IOException ioe)
            {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    //-------------------------------------------------------------------------------------------------------------------------
    /**
     * This method can be used in order to read the current status directly from preferences. Even when this service was removed
     * from memory, the service status can be read.
     * @param context Context for obtaining preferences.
     * @return Current status of this service. If status cannot be deduced, UNKNOWN is returned.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // This preference file name and the "STATUS" key must match the ones used in setStatus(),
        // or readers will always get UNKNOWN.
        SharedPreferences preferences = context.getSharedPreferences("com.mivorio.dev220552.app305530.Podcast6844.PlaylistManager", MODE_PRIVATE);

        if (preferences != null && preferences.contains("STATUS"))
        { status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name())); }

        return status;
    }

    //-------------------------------------------------------------------------------------------------------------------------
    static void setLoadedPlaylist(Playlist playlist)
    { sPlaylist = playlist; }

    //-------------------------------------------------------------------------------------------------------------------------
    /**
     * Saves a playlist to storage. Watches the status and broadcasts the appropriate messages.
     * @param playlist Playlist to be saved. Can be null.
     * @param filename File where the playlist should be stored.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        // A null playlist or an empty filename skips saving and falls through to ERROR_SAVING, so
        // the caller still gets an error broadcast.
        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);

            mPlaylistStore = new PlaylistStorage(playlist);

            if (mPlaylistStore != null)
            {
                try
                {
                    mPlaylistStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    Intent saved = new Intent();
                    saved.setAction("com.mivorio.dev220552.app305530.Podcast6844.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    saved.addCategory(Intent.CATEGORY_DEFAULT);
                    saved.putExtra("com.mivorio.dev220552.app305530.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(saved);
                    // Returning here keeps a successful save from falling through to the error
                    // status and error broadcast below.
                    return;
                }
                catch (IOException ioe)
                { ioe.printStackTrace(); }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    //-------------------------------------------------------------------------------------------------------------------------
    /**
     * Set the status of the current service operation and store it in the preferences, so that it can be read by others.
     * @param status Current status. Must be set before any important state change is made.
     */
    private void setStatus(PlaylistStatus status)
    {
        mStatus = status;
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev220552.app305530.Podcast6844.PlaylistManager", MODE_PRIVATE);

        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null)
            {
                editor.putString("STATUS", status.name());
                // commit() writes synchronously, so the status is already in preferences when the
                // broadcast that follows is received. Anyone who reads it from preferences then
                // sees the new value.
                editor.commit();
            }
        }
    }

    //-------------------------------------------------------------------------------------------------------------------------
    /**
     * Checks if this is currently loading or expanding.
     * @param context Context for obtaining preferences.
     * @return True if currently loading or expanding.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    //-------------------------------------------------------------------------------------------------------------------------
    /**
     * Checks if this is currently saving or expanding.
     * @param context Context for obtaining preferences.
     * @return True if currently saving or expanding.
     */
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    //-------------------------------------------------------------------------------------------------------------------------
    /**
     * Checks if currently expanding.
     * @param context Context for obtaining preferences.
     * @return True if currently expanding.
     */
    static boolean isExpanding(ContextWrapper context)
    { return readStatus(context) == PlaylistStatus.EXPANDING; }

    //-------------------------------------------------------------------------------------------------------------------------
    private void broadcastError(String filename, String playListId)
    {
        Intent error = new Intent();
        error.setAction("com.mivorio.dev220552.app305530.Podcast6844.PlaylistManager.broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status at the time of the error, so receivers can tell a cancel from a load,
        // save or expand failure.
        error.putExtra("com.mivorio.dev220552.app305530.PlaylistManager.extra.STATUS", mStatus.name());

        if (filename != null)
        { error.putExtra("com.mivorio.dev220552.app305530.PlaylistManager.extra.FILENAME", filename); }

        if (playListId != null)
        { error.putExtra("com.mivorio.dev220552.app305530.PlaylistManager.extra.PLAYLIST_ID", playListId); }

        sendBroadcast(error);
    }

    //-------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onCreate()
    { super.onCreate(); } // Nothing to do on creation yet.

    //-------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onDestroy()
    {
        // A running save is never cancelled here, because stopping it halfway could leave a partly
        // written file. Loads and expansions that are running or pending are marked cancelled so
        // the worker thread can stop early.
        if (  mStatus != PlaylistStatus.SAVING && // Saving cannot be cancelled! Cancel after or before.
             (mPlaylistStore != null && (mPlaylistStore.isRunning() || mPlaylistStore.isPending())))
        { mPlaylistStore.state = TaskState.CANCELLED; }

        if (mPlaylistBuilder != null && (mPlaylistBuilder.isRunning() || mPlaylistBuilder.isPending()))
        { mPlaylistBuilder.cancel(); }

        super.onDestroy();
    }

    //-------------------------------------------------------------------------------------------------------------------------
    /**
     * Processes the queued intents for loading, expanding and saving playlists. Cancelling is handled in onStartCommand().
     * @param intent Intent from where the action and it's parameters can be read.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if ("com.mivorio.dev220552.app305530.Podcast6844.PlaylistManager.action.LOAD".equals(action))
            {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.mivorio.dev220552.app305530.PlaylistManager.extra.FILENAME");
                // If the extra is missing, a playlist older than one day is reported as STALE and
                // is not used.
                final long   maxAge   = intent.getLongExtra("com.mivorio.dev220552.app305530.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                                            DateUtils.DAY_IN_MILLIS);

                if (filename != null && !"".equals(filename))
                {
                    Playlist newPlaylist = loadPlaylist(filename, maxAge);

                    // The cancel flags are checked after the load, because onStartCommand() may
                    // have set them on the main thread while the load was running.
                    if (!mCancelled &&
                        (mPlaylistStore == null || !mPlaylistStore.isCancelled()) && (mPlaylistBuilder == null || !mPlaylistBuilder.isCancelled()))
                    {
                        if (newPlaylist != null)
                        {
                            if (newPlaylist != null)
                            {
                                Intent loaded = new Intent();
                                loaded.setAction("com.mivorio.dev220552.app305530.Podcast6844.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                loaded.addCategory(Intent.CATEGORY_DEFAULT);

                                // The shared playlist is replaced only after a load that was not
                                // cancelled and produced a result, so a failed or cancelled load
                                // keeps the previous one.
                                sPlaylist = newPlaylist;
                                loaded.putExtra("com.mivorio.dev220552.app305530.PlaylistManager.extra.FILENAME", filename);

                                sendBroadcast(loaded);
                            }
                        }
                        else // Returned null.
                        {
                            Intent notLoaded = new Intent();
                            notLoaded.setAction("com.mivorio.dev220552.app305530.Podcast6844.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status here tells receivers why nothing was loaded, for example
                            // STALE, NOT_FOUND or ERROR_LOADING.
                            notLoaded.putExtra("com.mivorio.dev220552.app305530.PlaylistManager.extra.STATUS", mStatus.name());
                            notLoaded.putExtra("com.mivorio.dev220552.app305530.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(notLoaded);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if ("com.mivorio.dev220552.app305530.Podcast6844.PlaylistManager.action.EXPAND".equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                // EXPAND works on whatever playlist is loaded at the time it runs, so it has to be
                // queued after a LOAD that succeeded.
                Playlist playlist = sPlaylist; // Use the loaded playlist to build a new optimized playlist.
                Playlist newPlaylist = null;
                String playListId = null;

                if (playlist != null)
                {
                    playListId = playlist.getId();

                    // Each resource id defaults to 0 when the extra is missing. getStringArray(0)
                    // then throws Resources.NotFoundException, so all four ids must be supplied.
                    final int filesResId = intent.getIntExtra("com.mivorio.dev220552.app305530.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.mivorio.dev220552.app305530.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.mivorio.dev220552.app305530.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.mivorio.dev220552.app305530.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.mivorio.dev220552.app305530.PlaylistManager.extra.FILENAME");
                    // A missing filename extra (null) passes this check, and savePlaylist() then
                    // rejects it and reports ERROR_SAVING.
                    final boolean save = !"".equals(filename) &&
                                         intent.getBooleanExtra("com.mivorio.dev220552.app305530.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    if (!mCancelled)
                    {
                        if (playlist != null)
                        {
                            Resources resources = getResources();

                            if (resources != null)
                            {
                                // The expanded playlist keeps the parent's id and name, so
                                // receivers can match it with the playlist they already hold.
                                mPlaylistBuilder = new PlaylistBuilder(playlist.getId(), playlist.getName());

                                if (mPlaylistBuilder != null)
                                {
                                    String[] trackFiles = resources.getStringArray(filesResId);
                                    String[] trackTitles = resources.getStringArray(titlesResId);
                                    String[] trackDescriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);

                                    newPlaylist =
                                        mPlaylistBuilder.setName(playlist.getName())
                                                        .setTracks(playlist.getTracks())
                                                        .addTracks(trackFiles, trackTitles, trackDescriptions, trackTypes)
                                                        .build();
                                }
                            }
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    }

                    // This check runs after the build, because a cancel can arrive from the main
                    // thread while the builder is running.
                    if (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled())
                    {
                        // Operation was cancelled while expanding.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playListId);
                    }
                    else if (newPlaylist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (newPlaylist != null)
                        {
                            Intent optimized = new Intent();
                            optimized.setAction("com.mivorio.dev220552.app305530.Podcast6844.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            optimized.addCategory(Intent.CATEGORY_DEFAULT);

                            // The expanded playlist takes the place of the loaded one, so a
                            // following SAVE stores the expanded version.
                            sPlaylist = newPlaylist;
                            optimized.putExtra("com.mivorio.dev220552.app305530.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());

                            sendBroadcast(optimized);
                        }

                        if (save)
                        { savePlaylist(newPlaylist, filename); }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playListId);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playListId);
                }
            }
            else if ("com.mivorio.dev220552.app305530.Podcast6844.PlaylistManager.action.SAVE".equals(action))
            {
                // SAVING is set before the save starts, so onDestroy() will not cancel a save that
                // is queued or under way.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(sPlaylist, intent.getStringExtra("com.mivorio.dev220552.app305530.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.mivorio.dev220552.app305530.Podcast6844.PlaylistManager.action.CANCEL".equals(action))
            {
                // When in the queue, a cancel event cannot be processed. It needs to be a separate call.
            }
        }
    } // onHandleIntent()

    //-------------------------------------------------------------------------------------------------------------------------
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // CANCEL is acted on here because onStartCommand runs on the main thread as soon as the
        // intent arrives, while onHandleIntent only sees it after every queued load, expand or
        // save has finished. Setting the flags here lets a task that is running on the worker
        // thread notice the cancel.
        if (intent != null && "com.mivorio.dev220552.app305530.Podcast6844.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            mCancelled = true;
            if (mPlaylistStore != null) { mPlaylistStore.state = TaskState.CANCELLED; }
            if (mPlaylistBuilder != null) { mPlaylistBuilder.cancel(); }
            stopSelf();
        }

        // The CANCEL intent is still passed to the superclass, so it also gets queued and later
        // reaches onHandleIntent, where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    } // onStartCommand()

    //=============================================================================================================================
} // Class Podcast6844_PlaylistManager
