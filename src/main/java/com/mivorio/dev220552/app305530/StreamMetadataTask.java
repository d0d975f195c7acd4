/*
 * Fetches the now-playing title and station name of an ICY audio stream on a background thread,
 * then passes both to a MetadataCallback2 on the main thread. It asks the server for inline
 * metadata and takes the station name from the icy-name header. It finds the metadata interval in
 * the icy-metaint header or, failing that, in header text read raw from the stream. It then skips
 * that many audio bytes, reads the length byte and the metadata block, and pulls StreamTitle from
 * the block. Cancelling, or calling clearCallback, stops delivery of the result.
 */
package com.mivorio.dev220552.app305530;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StreamMetadataTask extends AsyncTask<String, Void, MetadataResult> {

    private boolean failed = false;

    private MetadataCallback2 callback;
    private String url;
    private long startTime;
    private long lastDataTime;
    /**
     * Checked only during the raw header scan, about once every 32 KB read.
     */
    private long timeoutMillis;

    public StreamMetadataTask(MetadataCallback2 callback, long timeoutMillis) {
        this.callback = callback;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    protected MetadataResult doInBackground(String... urls) {
        return fetchMetadata(urls);
    }

    @Override
    protected void onPostExecute(MetadataResult result) {
        // A cancelled task reports nothing, not even empty strings.
        if (isCancelled()) return;
        if (callback != null) {
            if (result != null) {
                callback.onMetadataReceived(result.title, result.stationName);
            } else {
                // A null result is reported as an empty title and an empty station name.
                callback.onMetadataReceived("", "");
            }
        }
    }

    @Override
    protected void onCancelled() {
        // Dropping the callback keeps late work from reporting; getUrl returns an empty string
        // afterwards.
        this.callback = null;
        this.url = "";
        lastDataTime = 0L;
    }

    private MetadataResult fetchMetadata(final String... urls) {
        MetadataResult result = new MetadataResult();
        InputStream stream = null;
        try {
            url = urls[0];
            startTime = System.currentTimeMillis();
            URLConnection con = new URL(url).openConnection();
            // Asks an ICY server to interleave metadata blocks into the audio data.
            con.setRequestProperty("Icy-MetaData", "1");
            con.setRequestProperty("Connection", "close");
            con.setRequestProperty("Accept", "*/*");
            int metaInt;
            con.connect();
            Map<String, List<String>> headers = con.getHeaderFields();
            stream = new BufferedInputStream(con.getInputStream());

            if (headers.containsKey("icy-name")) {
                // Only the first value of the header is used.
                result.stationName = headers.get("icy-name").get(0);
            }

            if (headers.containsKey("icy-metaint")) {
                metaInt = Integer.parseInt(headers.get("icy-metaint").get(0));
            } else {
                // check header
                List<String> blocked = new ArrayList<>(
                        BlockedHostsSecondary.entries.size() +
                                BlockedHostsPrimary.entries.size() +
                                AdConfig.entries.size() +
                                FeedParser.entries.size());
                blocked.addAll(BlockedHostsPrimary.entries);
                blocked.addAll(BlockedHostsSecondary.entries);
                blocked.addAll(AdConfig.entries);
                blocked.addAll(FeedParser.entries);
                // If the content type is rejected against the combined lists, the task stops and
                // returns only what it has so far.
                if (HttpDownloader.hasUnacceptableContentType(con, blocked)) {
                    failed = true;
                    return result;
                }
                // Headers are terminated by two new lines
                // We cache the stream, so we can re-assemble
                // the headers later on
                CharQueue headerChars = new CharQueue(4096);
                int val;
                int read = 0;
                long tick = System.currentTimeMillis();
                while ((val = stream.read()) != -1) {
                    headerChars.append((char) val);
                    // The blank line (CRLF CRLF) that ends the headers stops the scan.
                    if (!headerChars.endsWith("\r\n\r\n")) {
                        if (isCancelled()) return result;
                        // prevent overflow
                        if (read++ > 32768) {
                            read = 0;

                            // check for timeout
                            // (if system time is in the past, abandon task)
                            long msDiff = System.currentTimeMillis() - tick;
                            // Time runs from just before the scan began. A clock that moved
                            // backwards counts as a timeout.
                            if ((msDiff < 0) || (msDiff >= timeoutMillis)) {
                                failed = true;
                                return result;
                            }
                        }
                    } else {
                        break;
                    }
                }
                // Example: "\r\nicy-metaint: 16000\r\n" yields group 2 as "16000".
                Pattern p = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n");
                Matcher m = p.matcher(headerChars.toString());
                if (m.find()) {
                    metaInt = Integer.parseInt(m.group(2));
                } else {
                    metaInt = -1;
                }
            }
            // -1 means no interval was found anywhere, so no metadata block can be located.
            if (metaInt == -1) {
                failed = true;
                return result;
            }

            lastDataTime = System.currentTimeMillis();

            // 16 × 255 = 4080 is the largest block a single length byte can announce.
            StringBuilder meta = new StringBuilder(16 * 255);
            int val;
            int read = 0;
            // Starting at the maximum keeps the loop condition from ending before the length byte
            // is read.
            int metaLength = 16 * 255;
            do {
                val = stream.read();
                if (val == -1) break;
                ++read;
                // Example: with metaInt 16000, bytes 1 to 16000 are audio and byte 16001 is the
                // length. A value of 2 gives 32 bytes, so bytes 16002 to 16033 are collected and
                // the loop ends. A length of 0 ends the loop right after byte 16001.
                if (read == metaInt + 1) {
                    metaLength = val * 16;
                }
                // +1 ensures that once we've reached metaInt bytes, we start adding
                // to the string builder; the byte at metaInt + 1 is the length prefix
                if (read > metaInt + 1 && read <= metaInt + 1 + metaLength) {
                    // Zero bytes pad the block and are dropped.
                    if (val != 0) {
                        meta.append((char) val);
                    }
                }

            } while (read <= (metaInt + metaLength) && !isCancelled());

            Map<String, String> data = parseStreamTitle(meta.toString());
            if (data.containsKey("StreamTitle")) {
                result.title = data.get("StreamTitle");
                result.title = result.title.trim();
            }
        } catch (MalformedURLException e) {
            // a failed request leaves the result empty
        } catch (IOException e) {
            // a failed request leaves the result empty
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private static Map<String, String> parseStreamTitle(String metaInfo) {
        // Splits on ';' and keeps each piece that is wholly key='value' with a letters-only key.
        // For example, "StreamTitle='A - B';StreamUrl='';" gives StreamTitle → "A - B" and
        // StreamUrl → "".
        String[] splitValues = metaInfo.split(";");
        Map<String, String> results = new HashMap<>();
        final Pattern p = Pattern.compile("^([a-zA-Z]+)=\\'(.*)\\'$");
        for (String splitValue : splitValues) {
            final Matcher m = p.matcher(splitValue);
            if (m.find()) {
                String k = m.group(1);
                String v = m.group(2);
                results.put(k, v);
            }
        }
        return results;
    }

    /**
     * The fetch still runs, but its result is not reported.
     */
    public final void clearCallback() {
        callback = null;
    }

    /**
     * Returns an empty string before the task has started and after it is cancelled.
     */
    public final String getUrl() {
        return this.url != null ? url : "";
    }
}
