/*
 * One AsyncTask run reads a stream server's statistics page into memory and parses it with
 * ListenerStats. A read or URL failure gives ListenerStats.empty() instead of throwing, and the
 * result reaches the callback on the main thread only if the task was not cancelled.
 */
package com.mivorio.dev220552.app305530;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the listener statistics of a live stream's server (its /7.html page) off the main thread
 * and reports them unless the task is cancelled; a server that gives none reports
 * ListenerStats.empty().
 */
final class RemoteTrackInfoTask extends AsyncTask<String, Void, ListenerStats> implements BackgroundTask {
    /**
     * Used for both the connect and the read timeout, so a dead server ends the task after about
     * ten seconds per phase.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    private final ShoutcastCallback callback;

    RemoteTrackInfoTask(ShoutcastCallback callback) {
        this.callback = callback;
    }

    @Override
    protected ListenerStats doInBackground(String... streamUris) {
        try {
            // Resolving an absolute path against the stream URI keeps its scheme, host and port
            // and replaces its path with /7.html.
            String page = new URL(new URL(streamUris[0]), "/7.html").toString();
            HttpURLConnection connection = HttpDownloader.openConnection(page, "text/html", null,
                    TIMEOUT_MILLIS, TIMEOUT_MILLIS);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                // Reads until end of stream, 1024 bytes at a time.
                for (int read; (read = in.read(buffer)) != -1; ) {
                    text.write(buffer, 0, read);
                }
                return ListenerStats.parse(text.toString(StandardCharsets.UTF_8.name()));
            } finally {
                connection.disconnect();
            }
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return ListenerStats.empty();
        }
    }

    @Override
    protected void onPostExecute(ListenerStats stats) {
        if (!isCancelled()) {
            callback.onStatsLoaded(stats);
        }
    }
}
