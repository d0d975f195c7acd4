package com.mivorio.dev220552.app305530;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist from its settings, the tracks it already has and the entries of the four
 * track arrays (files, titles, descriptions, types). build() turns each entry into a track; a
 * playlist-file entry (an M3U file on a server) is fetched and expands into one live stream per
 * URL it lists, and a feed entry (a podcast's RSS feed) into its episodes. Another thread may
 * cancel the build.
 */
final class PlaylistBuilder {
    private static final int TIMEOUT_MILLIS = 10000;
    /** The assets' folder that asset tracks are read from. */
    private static final String AUDIO_FOLDER = "audio";

    /**
     * Volatile because cancel() may be called from another thread while build() runs.
     */
    private volatile TaskState state = TaskState.PENDING;
    private String id;
    private String name = "";
    private String owner = "";
    private PlaylistAdvanceMode advanceMode = PlaylistAdvanceMode.AUTOMATIC;
    private PlaybackOrder playbackOrder = PlaybackOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private int currentTrack = -1;
    private final List<AudioItem> tracks = new ArrayList<>();
    /** File, title, description and type of each array entry, turned into tracks by build(). */
    private final List<String[]> entries = new ArrayList<>();

    /** The owner is the context's class until setOwner says otherwise. */
    PlaylistBuilder(Context context) {
        owner = context.getClass().getName();
    }

    PlaylistBuilder(String id, String name) {
        this.id = id;
        this.name = name;
    }

    PlaylistBuilder setId(String id) {
        this.id = id;
        return this;
    }

    PlaylistBuilder setName(String name) {
        this.name = name;
        return this;
    }

    PlaylistBuilder setOwner(String className) {
        owner = className;
        return this;
    }

    PlaylistBuilder setAdvanceMode(PlaylistAdvanceMode mode) {
        advanceMode = mode;
        return this;
    }

    PlaylistBuilder setPlaybackOrder(PlaybackOrder order) {
        playbackOrder = order;
        return this;
    }

    PlaylistBuilder setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
        return this;
    }

    PlaylistBuilder setCurrentTrack(int index) {
        currentTrack = index;
        return this;
    }

    PlaylistBuilder setTracks(List<AudioItem> items) {
        // Ready items replace any array entries added before.
        tracks.clear();
        entries.clear();
        tracks.addAll(items);
        return this;
    }

    /** The tracks are the entries of the four string arrays. */
    PlaylistBuilder setTracks(Context context, int filesId, int titlesId, int descriptionsId, int typesId) {
        Resources res = context.getResources();
        tracks.clear();
        entries.clear();
        return addTracks(res.getStringArray(filesId), res.getStringArray(titlesId),
                res.getStringArray(descriptionsId), res.getStringArray(typesId));
    }

    /** Four arrays of the same length, one entry of each per track. */
    PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        // Driven by files: a shorter title, description or type array throws
        // ArrayIndexOutOfBoundsException, and the extra entries of a longer one are ignored.
        for (int i = 0; i < files.length; i++) {
            entries.add(new String[] {files[i], titles[i], descriptions[i], types[i]});
        }
        return this;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    void cancel() {
        state = TaskState.CANCELLED;
    }

    /**
     * Null when cancelled or when a playlist file could not be read.
     */
    Playlist build() {
        // A builder cancelled before build() makes no network requests.
        if (isCancelled()) {
            return null;
        }
        state = TaskState.RUNNING;
        // Ready tracks come first, followed by the entries in array order.
        List<AudioItem> items = new ArrayList<>(tracks);
        try {
            for (String[] entry : entries) {
                TrackType type = TrackType.parse(entry[3]);
                if (type == TrackType.PLAYLIST) {
                    items.addAll(readPlaylistFile(entry[0], entry[1], entry[2]));
                } else if (type == TrackType.FEED) {
                    items.addAll(readFeed(entry[0]));
                } else {
                    items.add(new AudioItem(entry[0], entry[1], entry[2], type));
                }
                // Checked after each entry. A playlist file also stops reading lines once the
                // build is cancelled.
                if (isCancelled()) {
                    return null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            finish(TaskState.FAILED);
            return null;
        }
        Playlist playlist = new Playlist(id, name, items);
        playlist.ownerClassName = owner;
        playlist.audioFolder = AUDIO_FOLDER;
        playlist.advanceMode = advanceMode;
        playlist.playbackOrder = playbackOrder;
        playlist.repeatMode = repeatMode;
        // setCurrentTrack turns an index outside the built list into -1.
        playlist.setCurrentTrack(currentTrack);
        finish(TaskState.FINISHED);
        // A cancel that arrives while the playlist is being assembled still wins.
        return isCancelled() ? null : playlist;
    }

    /** A cancel from another thread is kept. */
    private void finish(TaskState end) {
        if (!isCancelled()) {
            state = end;
        }
    }

    /** The episodes of the podcast feed at url, read by FeedParser. */
    private List<AudioItem> readFeed(String url) throws IOException {
        HttpURLConnection connection = HttpDownloader.openConnection(url, null, null, TIMEOUT_MILLIS, TIMEOUT_MILLIS);
        try (InputStream in = connection.getInputStream()) {
            // Uses connection.getURL() rather than url, so after a followed redirect the parser is
            // given the address the feed came from.
            return new FeedParser(connection.getURL().toString()).parse(in);
        } finally {
            // Runs after try-with-resources has closed the stream, on success or failure.
            connection.disconnect();
        }
    }

    /**
     * One live stream per URL line of the M3U file at url, named by its #EXTINF line or else by
     * the entry's title. Relative URLs are taken from the file's own address.
     */
    private List<AudioItem> readPlaylistFile(String url, String title, String description) throws IOException {
        List<AudioItem> items = new ArrayList<>();
        HttpURLConnection connection = HttpDownloader.openConnection(url, null, null, TIMEOUT_MILLIS, TIMEOUT_MILLIS);
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            URL base = connection.getURL();
            String itemTitle = null;
            String line;
            // A cancel stops the reading, and the items read so far are still returned.
            while ((line = reader.readLine()) != null && !isCancelled()) {
                line = line.trim();
                if (line.startsWith("#EXTINF:")) {
                    int comma = line.indexOf(',');
                    // The title is taken from after the first comma: "#EXTINF:-1,Station One"
                    // gives "Station One". With no comma, the entry's title is used.
                    itemTitle = comma < 0 ? null : line.substring(comma + 1).trim();
                } else if (line.length() > 0 && !line.startsWith("#")) {
                    // A relative line such as "live" in a file in folder /radio/ becomes
                    // /radio/live on the same host. A malformed line throws MalformedURLException,
                    // which fails the build.
                    String itemUri = new URL(base, line).toString();
                    boolean named = itemTitle != null && itemTitle.length() > 0;
                    items.add(new AudioItem(itemUri, named ? itemTitle : title, description, TrackType.LIVE_STREAM));
                    // Cleared so that a title names only the URL that follows it.
                    itemTitle = null;
                }
            }
        } finally {
            connection.disconnect();
        }
        return items;
    }
}
