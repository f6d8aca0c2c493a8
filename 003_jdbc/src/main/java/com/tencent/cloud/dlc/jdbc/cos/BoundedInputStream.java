package com.tencent.cloud.dlc.jdbc.cos;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads at most {@code max} bytes of the given stream and counts the bytes read, so that
 * {@link #pos()} tells how far into the stream a reader has got.
 */
public class BoundedInputStream extends FilterInputStream {

    private final long max;
    private long pos = 0;

    public BoundedInputStream(InputStream in, long max) {
        super(in);
        this.max = max;
    }

    /**
     * @return the number of bytes read so far
     */
    public long pos() {
        return pos;
    }

    @Override
    public int read() throws IOException {
        if (pos >= max) {
            return -1;
        }
        int b = in.read();
        if (b >= 0) {
            pos++;
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (pos >= max) {
            return -1;
        }
        int n = in.read(b, off, (int) Math.min(len, max - pos));
        if (n > 0) {
            pos += n;
        }
        return n;
    }
}
