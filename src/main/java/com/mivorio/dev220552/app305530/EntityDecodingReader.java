/*
 * Wraps a character stream and passes each character through a ReaderState machine, which gathers
 * text that starts at '&' into ampBuffer. read() loops until the state is neither flushing nor
 * buffering, and returns either the character just read or the next one queued in ampBuffer.
 * Characters the state machine held back are therefore released one per call. At end of input, a
 * partly read entity is flushed into ampBuffer, so its text comes out before -1. The array read()
 * is built on the single-character read().
 */
package com.mivorio.dev220552.app305530;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

public final class EntityDecodingReader extends FilterReader {
    private ReaderState state = ReaderState.NORMAL;
    private CharQueue buffer = new CharQueue(32);
    private CharQueue ampBuffer = new CharQueue(32);

    public EntityDecodingReader(Reader reader) {
        super(reader);
    }

    @Override
    public final int read() throws IOException {
        int c;
        do {
            if (state == ReaderState.FLUSHING_WITHIN_AMP) {
                // With one character queued, an '&' is kept and starts a new entity; any other
                // character is returned alone.
                if (ampBuffer.count == 1) {
                    if (ampBuffer.peek() != '&') {
                        return ampBuffer.take();
                    }
                    state = ReaderState.IN_AMP;
                }
                else {
                    if (ampBuffer.count > 0) {
                        return ampBuffer.take();
                    }
                    state = ReaderState.NORMAL;
                }
            }
            else if (state == ReaderState.FLUSHING) {
                if (ampBuffer.count > 0) {
                    return ampBuffer.take();
                }
                state = ReaderState.NORMAL;
            }

            c = in.read();
            if (c != -1) {
                state = state.next((char)c, buffer, ampBuffer);
            } else {
                // End of input: flush whatever was collected of an unfinished entity
                if (state.isInEntity()) {
                    ReaderState.flushEntity(ampBuffer);
                }
                state = ampBuffer.count > 0 ? ReaderState.FLUSHING : ReaderState.NORMAL;
            }
        } while (state == ReaderState.FLUSHING || state == ReaderState.FLUSHING_WITHIN_AMP || state.isBuffering());

        return c;
    }

    @Override
    public final int read(char[] buf, int offset, int length) throws IOException {
        int c;
        int i = offset;
        int maxOffset = offset + length;
        while (i < maxOffset) {
            c = read();
            if (c == -1) {
                break;
            } else {
                buf[i] = (char) c;
            }
            i++;
        }
        // Returns the number of characters read, or -1 when the stream ended before any character
        // was read.
        return i - offset > 0 ? i - offset : -1;
    }
}
