/*
 * Wraps a stream so that skip keeps going until the requested count is reached or the stream ends;
 * a zero or negative count returns 0.
 */
package com.mivorio.dev220552.app305530;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class ByteSkippingInputStream extends FilterInputStream {
    public ByteSkippingInputStream (InputStream inputstream)
    {
        super(inputstream);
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
                // A zero skip is followed by a one-byte read that tells a stall from the end;
                // skipping 10 with 4 bytes left returns 4.
                if(read() < 0)
                    break;
                total++;
            }
        }
        return total;
    }
}
