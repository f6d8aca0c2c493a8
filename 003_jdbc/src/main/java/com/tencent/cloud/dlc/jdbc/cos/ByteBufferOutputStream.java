/*
 * Lets a ByteBuffer be written as an OutputStream, putting bytes at its position and advancing it.
 */
package com.tencent.cloud.dlc.jdbc.cos;

import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Writes into a {@link ByteBuffer} at its position.
 */
public class ByteBufferOutputStream extends OutputStream {

    private final ByteBuffer buffer;

    public ByteBufferOutputStream(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public void write(int b) {
        buffer.put((byte) b);
    }

    @Override
    public void write(byte[] b, int off, int len) {
        // The buffer never grows; a write longer than its remaining room throws
        // BufferOverflowException.
        buffer.put(b, off, len);
    }
}
