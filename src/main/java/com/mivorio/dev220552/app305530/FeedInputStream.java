package com.mivorio.dev220552.app305530;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * A feed as RssService hands it to the XML parser: its text (UTF-8) read through
 * EntityDecodingReader, so that the HTML entities that feeds use and XML lacks (&amp;nbsp;,
 * &amp;hellip;...) reach the parser as the characters they name.
 */
final class FeedInputStream extends InputStream {
    private final Reader reader;
    private byte[] pending = new byte[0];
    private int next;

    FeedInputStream(InputStream in) {
        reader = new EntityDecodingReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    @Override
    public int read() throws IOException {
        // One character's bytes are handed out one at a time; the next character is read only when
        // they are used up.
        if (next == pending.length) {
            int c = reader.read();
            if (c == -1) {
                return -1;
            }
            // A high surrogate is read together with its low one so the pair encodes as one
            // four-byte UTF-8 sequence; a lone half would encode as '?'.
            String text = Character.isHighSurrogate((char) c) ? new String(new char[] {(char) c, (char) reader.read()})
                    : String.valueOf((char) c);
            pending = text.getBytes(StandardCharsets.UTF_8);
            next = 0;
        }
        // The mask keeps bytes above 127 positive, e.g. 0xC3 gives 195, not -61, which would clash
        // with -1 for end of stream.
        return pending[next++] & 0xFF;
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
