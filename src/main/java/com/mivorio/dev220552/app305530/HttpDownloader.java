package com.mivorio.dev220552.app305530;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/**
 * HTTP GET of a file: the connection, a check of its content type, and the copy to disk.
 */
final class HttpDownloader {
    /**
     * Only static methods; no instances.
     */
    private HttpDownloader() {
    }

    /** headers: further request headers, or null. */
    static HttpURLConnection openConnection(String url, String acceptHeader, Map<String, String> headers,
            int connectTimeoutMillis, int readTimeoutMillis) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeoutMillis);
        connection.setReadTimeout(readTimeoutMillis);
        if (acceptHeader != null)
            connection.setRequestProperty("Accept", acceptHeader);
        if (headers != null) {
            // Added after Accept, so an "Accept" entry in headers replaces acceptHeader.
            for (Map.Entry<String, String> header : headers.entrySet())
                connection.setRequestProperty(header.getKey(), header.getValue());
        }
        return connection;
    }

    /** True when the reply's content type, parameters left out, is one of mimeTypes. */
    static boolean hasUnacceptableContentType(URLConnection connection, Collection<String> mimeTypes) {
        String type = connection.getContentType();
        // A reply with no content type is never rejected.
        if (type == null)
            return false;
        // "application/rss+xml; charset=UTF-8" is compared as "application/rss+xml".
        return mimeTypes.contains(type.split(";")[0].trim().toLowerCase(Locale.ROOT));
    }

    /**
     * Copies the reply to file. The listener gets the total size once (-1 if unknown) through
     * addBytes, then the bytes so far after each chunk through shouldCancel; when that returns
     * true the copy stops. A copy that does not finish leaves no file.
     */
    static void downloadToFile(HttpURLConnection connection, File file, DownloadProgressListener listener)
            throws IOException {
        boolean complete = false;
        // Both streams are closed before finally runs, so the delete there acts on a closed file.
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            // getContentLengthLong gives -1 when the server sends no length.
            listener.addBytes(connection.getContentLengthLong());
            byte[] buffer = new byte[8192];
            long count = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                count += read;
                // Returning skips complete = true, so finally deletes the partial file.
                if (listener.shouldCancel(count))
                    return;
            }
            complete = true;
        } finally {
            // Runs on success, cancel and exception alike.
            connection.disconnect();
            if (!complete)
                file.delete();
        }
    }
}
