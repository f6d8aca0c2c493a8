package com.tencent.cloud.dlc.jdbc.cos;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * Decodes a byte stream into chars, like {@link java.io.InputStreamReader}, and tells through
 * {@link #remaining()} how many bytes it has read from the stream but not yet decoded.
 */
public class InputStreamReader extends Reader {

    private final InputStream in;
    private final CharsetDecoder decoder;
    private final ByteBuffer bytes = ByteBuffer.allocate(8192);
    private boolean eof = false;

    public InputStreamReader(InputStream in, Charset charset) {
        this.in = in;
        this.decoder = charset.newDecoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
        bytes.flip();
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        CharBuffer out = CharBuffer.wrap(cbuf, off, len);
        while (true) {
            CoderResult result = decoder.decode(bytes, out, eof);
            if (out.position() > off) {
                return out.position() - off;
            }
            if (eof) {
                return -1;
            }
            if (result.isOverflow()) {
                throw new IOException("char buffer too small for one character");
            }
            bytes.compact();
            int n = in.read(bytes.array(), bytes.position(), bytes.remaining());
            if (n < 0) {
                eof = true;
            } else {
                bytes.position(bytes.position() + n);
            }
            bytes.flip();
        }
    }

    /**
     * @return the number of bytes read from the stream and not yet decoded into chars
     */
    public int remaining() {
        return bytes.remaining();
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
