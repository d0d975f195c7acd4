/*
 * Reads title, artist, album, year, duration and genre from an audio asset on a background thread,
 * then hands the resulting TrackMetadata to a callback on the main thread. Any failure yields
 * TrackMetadata.empty() rather than an error. Cancelling the task drops the callback, so no result
 * is delivered.
 */
package com.mivorio.dev220552.app305530;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataExtractorTask extends AsyncTask implements BackgroundTask {
    private MetadataCallback listener;

    public MetadataExtractorTask(MetadataCallback callback) {
        listener = callback;
    }

    /**
     * Only the first descriptor is used, and a null one returns empty metadata without setting a
     * data source. Fields missing from the file come back from the retriever as null and are
     * passed to the builder unchanged.
     */
    private static TrackMetadata extractMetadata(AssetFileDescriptor... files) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        if (files[0] != null) {
            try {
                AssetFileDescriptor file = files[0];
                // Passing the start offset and length reads only the asset's own byte range, which
                // matters when the descriptor points into a larger packed file.
                retriever.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                TrackMetadataBuilder builder = new TrackMetadataBuilder();
                String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                // Fall back to the album artist when no artist is set.
                String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                if (artist == null) {
                    artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
                }
                builder.setTitle(title).setArtist(artist).setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)).setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
                return builder.build();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e2) {
                e2.printStackTrace();
            } finally {
                // The retriever is released whether building returned a result or failed; a failed
                // release is only printed.
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return TrackMetadata.empty();
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // params[0] must be an AssetFileDescriptor; it is passed on as a one-element varargs
        // array.
        return extractMetadata((AssetFileDescriptor) params[0]);
    }

    @Override
    protected final void onCancelled() {
        // Clearing the listener here, together with the isCancelled check in onPostExecute, keeps
        // a cancelled task from reporting a result.
        listener = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        TrackMetadata metadata = (TrackMetadata) result;
        if (!isCancelled() && listener != null) {
            listener.onMetadataLoaded(metadata);
        }
    }
}
