/*
 * Runs as an AsyncTask: doInBackground opens the first URI with MediaMetadataRetriever, using a
 * local path for local sources and a header map for any other source. It then builds a
 * TrackMetadata from the tags. onPostExecute hands the result to the callback on the main thread
 * only while the task is not cancelled. The retriever is released on both the success and the
 * failure path.
 */
package com.mivorio.dev220552.app305530;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a track that is not an asset (a file on the device, or a remote file) off the
 * main thread and reports them unless the task is cancelled. A track whose tags can't be read
 * reports empty metadata.
 */
final class FileTrackInfoTask extends AsyncTask<String, Void, TrackMetadata> implements BackgroundTask {
    private final MetadataCallback callback;

    FileTrackInfoTask(MetadataCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackMetadata doInBackground(String... uris) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Only the first URI is read. A call with none throws ArrayIndexOutOfBoundsException,
            // which the catch below turns into empty metadata.
            String uri = uris[0];
            if (TrackSource.of(uri).isLocal()) {
                retriever.setDataSource(uri.startsWith("file:") ? Uri.parse(uri).getPath() : uri);
            } else {
                // This overload of setDataSource takes a URI together with request headers; the
                // map here is empty.
                retriever.setDataSource(uri, new HashMap<String, String>());
            }
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            // Falls back to the album artist when there is no artist tag. Both may be null, and
            // then the builder gets null.
            if (artist == null) {
                artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
            }
            return new TrackMetadataBuilder()
                    .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .setArtist(artist)
                    .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .build();
        } catch (RuntimeException e) {
            // Any runtime failure opening or reading the source, such as a bad path, yields empty
            // metadata instead of an error.
            e.printStackTrace();
            return TrackMetadata.empty();
        } finally {
            try {
                // Sits in finally so the retriever is freed after the return as well as after a
                // failure.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(TrackMetadata metadata) {
        // Guards the callback so that a task cancelled after its work began never reports.
        if (!isCancelled()) {
            callback.onMetadataLoaded(metadata);
        }
    }
}
