// Stand-in host: one small HTTP server on localhost that stands in for the stream, feed and file
// hosts the app's sample content names. It serves the files of stubs/standin/data; under /slow/ it
// serves the same files at a bounded rate (4 KB every 100 ms), so a download lasts long enough to be
// cancelled.
// Tests and the start runner start it with StandInHost.start().
package standin;

import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executors;

public final class StandInHost {
    /** The port that the sample content's URLs (http://localhost:8765/...) name. */
    public static final int PORT = 8765;
    public static final File DATA = new File("stubs/standin/data");

    private static HttpServer server;

    private StandInHost() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 16);
        } catch (BindException e) {
            // Each Robolectric sandbox loads this class anew: one started in another sandbox of this
            // JVM already serves the port.
            if (Boolean.getBoolean("standin.host.started")) {
                return;
            }
            throw e;
        }
        server.createContext("/", StandInHost::serveFile);
        server.createContext(LIVE_PATH, StandInHost::serveLive).getFilters().add(LISTENER_COUNT);
        server.createContext(STATS_PATH, StandInHost::serveStats);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in host");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        System.setProperty("standin.host.started", "true");
    }

    private static void serveFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean slow = path.startsWith("/slow/");
        File file = new File(DATA, slow ? path.substring("/slow".length()) : path);
        if (!file.getCanonicalPath().startsWith(DATA.getCanonicalPath()) || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(200, head ? -1 : file.length());
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                if (slow) {
                    copySlowly(file, out);
                } else {
                    Files.copy(file.toPath(), out);
                }
            }
        }
        exchange.close();
    }

    private static void copySlowly(File file, OutputStream out) throws IOException {
        byte[] data = Files.readAllBytes(file.toPath());
        for (int at = 0; at < data.length; at += 4096) {
            out.write(data, at, Math.min(4096, data.length - at));
            out.flush();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".wav")) return "audio/wav";
        if (lower.endsWith(".mp3")) return "audio/mpeg";
        if (lower.endsWith(".m3u")) return "audio/x-mpegurl";
        if (lower.endsWith(".pls")) return "audio/x-scpls";
        if (lower.endsWith(".xml") || lower.endsWith(".rss")) return "application/rss+xml";
        if (lower.endsWith(".atom")) return "application/atom+xml";
        if (lower.endsWith(".rdf")) return "application/rdf+xml";
        if (lower.endsWith(".html")) return "text/html";
        if (lower.endsWith(".png")) return "image/png";
        return "application/octet-stream";
    }

    // The live stream: http://localhost:8765/live plays audio/tone-440.wav's tone without end, at
    // its real rate. A client that sends "Icy-MetaData: 1" is answered as a SHOUTcast v1 server
    // answers a plain HTTP client: the ICY status and headers come first in the body, then a
    // metadata block after every LIVE_METAINT audio bytes. Its StreamTitle names the part of the
    // programme playing, which changes every LIVE_PART_MILLIS.
    static final String LIVE_PATH = "/live";
    static final int LIVE_METAINT = 8000;
    static final long LIVE_PART_MILLIS = 10000L;
    private static final long LIVE_START = System.currentTimeMillis();

    static String liveTitle() {
        return "Live tone, part " + (1 + (System.currentTimeMillis() - LIVE_START) / LIVE_PART_MILLIS);
    }

    private static void serveLive(HttpExchange exchange) throws IOException {
        byte[] wav = Files.readAllBytes(new File(DATA, "audio/tone-440.wav").toPath());
        boolean icy = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        // A length of 0 makes the JDK server send the body chunked, which a SHOUTcast v1 server
        // does not do; the ICY lines and the metadata blocks travel inside those chunks.
        exchange.sendResponseHeaders(200, 0);
        // The RIFF header with its sizes at the largest, then the samples after it over and over.
        Arrays.fill(wav, 4, 8, (byte) 0xff);
        Arrays.fill(wav, 40, 44, (byte) 0xff);
        try (OutputStream out = exchange.getResponseBody()) {
            if (icy) {
                out.write(("ICY 200 OK\r\nicy-name:Stand-in Radio\r\ncontent-type:audio/wav\r\n"
                        + "icy-metaint:" + LIVE_METAINT + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            }
            int at = 0;
            int untilMeta = LIVE_METAINT;
            while (true) {
                int count = Math.min(Math.min(1600, wav.length - at), icy ? untilMeta : 1600);
                out.write(wav, at, count);
                at = at + count < wav.length ? at + count : 44;
                untilMeta -= count;
                if (icy && untilMeta == 0) {
                    // Every block here repeats the full StreamTitle, where a SHOUTcast server
                    // sends a lone zero length byte while the title has not changed.
                    byte[] text = ("StreamTitle='" + liveTitle() + "';").getBytes(StandardCharsets.UTF_8);
                    int blocks = (text.length + 15) / 16;
                    out.write(blocks);
                    out.write(Arrays.copyOf(text, blocks * 16));
                    untilMeta = LIVE_METAINT;
                }
                out.flush();
                try {
                    Thread.sleep(count / 16); // 8 kHz 16-bit mono: 16 bytes a millisecond
                } catch (InterruptedException e) {
                    return;
                }
            }
        } catch (IOException e) {
            // the listener went away
        }
    }

    // The live stream's listener statistics at /7.html, as a SHOUTcast v1 server gives them:
    // "current,status,peak,max,unique,bitrate,title" in the body. The host counts the /live
    // connections it serves itself (unique by address); status is 1 while the stream's source file
    // is there, the bitrate is the source's byte rate, and max is the room this host announces.
    static final String STATS_PATH = "/7.html";
    static final int LIVE_MAX_LISTENERS = 32;
    private static final List<InetAddress> liveListeners = new ArrayList<>();
    private static int livePeak;

    private static final Filter LISTENER_COUNT = new Filter() {
        @Override
        public void doFilter(HttpExchange exchange, Chain chain) throws IOException {
            InetAddress address = exchange.getRemoteAddress().getAddress();
            synchronized (liveListeners) {
                liveListeners.add(address);
                livePeak = Math.max(livePeak, liveListeners.size());
            }
            try {
                chain.doFilter(exchange);
            } finally {
                synchronized (liveListeners) {
                    liveListeners.remove(address);
                }
            }
        }

        @Override
        public String description() {
            return "counts the live stream's listeners";
        }
    };

    private static void serveStats(HttpExchange exchange) throws IOException {
        File source = new File(DATA, "audio/tone-440.wav");
        byte[] header = source.isFile() ? Arrays.copyOf(Files.readAllBytes(source.toPath()), 44) : new byte[44];
        int byteRate = (header[28] & 0xff) | (header[29] & 0xff) << 8 | (header[30] & 0xff) << 16 | (header[31] & 0xff) << 24;
        String figures;
        synchronized (liveListeners) {
            figures = liveListeners.size() + "," + (source.isFile() ? 1 : 0) + "," + livePeak + "," + LIVE_MAX_LISTENERS
                    + "," + new HashSet<>(liveListeners).size() + "," + byteRate * 8 / 1000 + "," + liveTitle();
        }
        byte[] page = ("<html><body>" + figures + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html");
        exchange.sendResponseHeaders(200, page.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(page);
        }
    }
}
