/*
 * Filters a stream so that skip retries until byteCount bytes are passed or the stream ends; a
 * non-positive count returns 0.
 */
package com.mivorio.dev220552.app305530;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class SkipFullyInputStream extends FilterInputStream {
    public SkipFullyInputStream (InputStream stream)
    {
        super(stream);
    }

    @Override
    public final long skip (long byteCount)
            throws IOException
    {
        long skipped, total;
        total = 0L;
        while (total < byteCount){
            skipped = in.skip (byteCount - total);
            if(skipped != 0L){
                total += skipped;
            }else{
                // When no progress is made, one byte is read to detect the end; skipping 8 with 3
                // bytes left yields 3.
                if(read() < 0)
                    break;
                total++;
            }
        }
        return total;
    }
}
