/*
 * Reads and writes a playlist as one JSON object in the app's private files. load reads the whole
 * file in 8192-byte chunks, decodes it as UTF-8, parses the items and settings, and rebuilds the
 * Playlist through a PlaylistBuilder that is given ready tracks. save writes the same keys and
 * adds the current time. The volatile state is shared with other threads: one may set CANCELLED at
 * any time, and finish never overwrites that. readPlaylist returns whatever the constructor
 * supplied or the last successful load produced.
 */
package com.mivorio.dev220552.app305530;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist kept as a JSON file in the app's private files, with the time it was saved. Another
 * thread may cancel a load by setting state to CANCELLED; a file that is not a saved playlist
 * leaves the load failed.
 */
final class PlaylistStorage {
    /**
     * Volatile, so a CANCELLED written by another thread is seen by the read loop and by finish
     * without any locking.
     */
    volatile TaskState state = TaskState.PENDING;
    /** When the loaded file was saved, or the last save ran. */
    long savedTimeMillis;
    /**
     * The playlist to save, or the one a load produced; load replaces it only after the whole file
     * has parsed.
     */
    private Playlist playlist;

    PlaylistStorage() {
    }

    /**
     * Used for saving: save takes the tracks and settings from this playlist.
     */
    PlaylistStorage(Playlist playlist) {
        this.playlist = playlist;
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

    boolean hasFailed() {
        return state == TaskState.FAILED;
    }

    /** The playlist the last load read; null when it read none. */
    Playlist readPlaylist(Context context) {
        return playlist;
    }

    void load(Context context, String filename) throws IOException {
        // RUNNING is set unconditionally, so only a cancel that arrives while the load runs is
        // kept.
        state = TaskState.RUNNING;
        String text;
        try (InputStream in = context.openFileInput(filename)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // The cancel check follows each read, so a cancel stops reading after at most one more
            // chunk; the partial text is then dropped by the check below.
            while ((read = in.read(buffer)) != -1 && !isCancelled()) {
                bytes.write(buffer, 0, read);
            }
            // Decoding only after all bytes are collected keeps a multi-byte character that spans
            // two buffers intact.
            text = bytes.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            // A missing or unreadable file ends as FAILED (unless cancelled), and the exception
            // still reaches the caller.
            finish(TaskState.FAILED);
            throw e;
        }
        // A cancelled load leaves playlist and savedTimeMillis as they were.
        if (isCancelled()) {
            return;
        }
        try {
            // getString, getInt and getLong throw JSONException when a key is missing, so a file
            // lacking any one field fails the whole load.
            JSONObject json = new JSONObject(text);
            JSONArray array = json.getJSONArray("items");
            List<AudioItem> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // TrackType.valueOf throws IllegalArgumentException for an unknown name; this is
                // caught below together with JSONException.
                AudioItem item = new AudioItem(o.getString("uri"), o.getString("title"), o.getString("description"),
                        TrackType.valueOf(o.getString("type")));
                item.artist = o.getString("artist");
                item.album = o.getString("album");
                item.year = o.getString("year");
                item.pubDate = o.getString("pubDate");
                item.duration = o.getInt("duration");
                items.add(item);
            }
            // The builder gets ready tracks and no entries, so build() reads nothing from the
            // network here.
            Playlist loaded = new PlaylistBuilder(json.getString("id"), json.getString("name"))
                    .setOwner(json.getString("owner"))
                    .setAdvanceMode(PlaylistAdvanceMode.valueOf(json.getString("advanceMode")))
                    .setPlaybackOrder(PlaybackOrder.valueOf(json.getString("playbackOrder")))
                    .setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")))
                    .setTracks(items)
                    .setCurrentTrack(json.getInt("currentTrack"))
                    .build();
            // Set after build(), because the builder always writes its own fixed folder; the
            // stored value replaces it.
            loaded.audioFolder = json.getString("audioFolder");
            savedTimeMillis = json.getLong("savedTimeMillis");
            playlist = loaded;
            finish(TaskState.FINISHED);
        } catch (JSONException | IllegalArgumentException e) {
            // Malformed JSON or an unknown enum name is not rethrown: the load ends FAILED, which
            // callers see through hasFailed.
            e.printStackTrace();
            finish(TaskState.FAILED);
        }
    }

    void save(Context context, String filename) throws IOException {
        state = TaskState.RUNNING;
        try {
            // The time is taken before serialising, so savedTimeMillis changes even when the write
            // then fails.
            savedTimeMillis = System.currentTimeMillis();
            JSONArray items = new JSONArray();
            for (AudioItem item : playlist.getTracks()) {
                items.put(new JSONObject()
                        .put("uri", item.getUri())
                        .put("title", item.getTitle())
                        .put("description", item.getDescription())
                        .put("type", item.getTrackType().name())
                        .put("artist", item.getArtist())
                        .put("album", item.getAlbum())
                        .put("year", item.getYear())
                        .put("pubDate", item.getPubDate())
                        .put("duration", item.getDuration()));
            }
            // Enums are stored by name() so that load's valueOf calls can read them back.
            JSONObject json = new JSONObject()
                    .put("savedTimeMillis", savedTimeMillis)
                    .put("id", playlist.getId())
                    .put("name", playlist.getName())
                    .put("owner", playlist.getOwnerClassName())
                    .put("audioFolder", playlist.getAudioFolder())
                    .put("advanceMode", playlist.advanceMode.name())
                    .put("playbackOrder", playlist.getPlaybackOrder().name())
                    .put("repeatMode", playlist.getRepeatMode().name())
                    .put("currentTrack", playlist.getCurrentTrackIndex())
                    .put("items", items);
            // MODE_PRIVATE replaces any existing file of that name, and try-with-resources closes
            // it before state becomes FINISHED.
            try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            }
            finish(TaskState.FINISHED);
        } catch (JSONException e) {
            finish(TaskState.FAILED);
            // The JSONException is wrapped so that callers handle a single exception type.
            throw new IOException(e);
        } catch (IOException e) {
            finish(TaskState.FAILED);
            throw e;
        }
    }

    /** A cancel from another thread is kept. */
    private void finish(TaskState end) {
        // A cancel made while the task ran stays, so state never goes from CANCELLED to FINISHED
        // or FAILED.
        if (!isCancelled()) {
            state = end;
        }
    }
}
