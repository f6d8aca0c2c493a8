package com.tencent.cloud.dlc.jdbc.cos;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;

/**
 * Buffers chars of a reader, like {@link java.io.BufferedReader}, and hands out through
 * {@link #remainingChars()} the chars it holds that were not read yet.
 */
public class BufferedReader extends Reader {

    private final Reader in;
    private final char[] buf = new char[8192];
    private int pos = 0;
    private int end = 0;

    public BufferedReader(Reader in) {
        this.in = in;
    }

    @Override
    public int read() throws IOException {
        if (pos >= end && !fill()) {
            return -1;
        }
        return buf[pos++];
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (pos >= end && !fill()) {
            return -1;
        }
        int n = Math.min(len, end - pos);
        System.arraycopy(buf, pos, cbuf, off, n);
        pos += n;
        return n;
    }

    /**
     * @return one line without its terminator ("\n", "\r\n" or "\r"), or null at the end
     */
    public String readLine() throws IOException {
        int c = read();
        if (c < 0) {
            return null;
        }
        StringBuilder line = new StringBuilder();
        while (c >= 0 && c != '\n') {
            if (c == '\r') {
                if ((pos < end || fill()) && buf[pos] == '\n') {
                    pos++;
                }
                break;
            }
            line.append((char) c);
            c = read();
        }
        return line.toString();
    }

    /**
     * @return a copy of the buffered chars not read yet
     */
    public char[] remainingChars() {
        return Arrays.copyOfRange(buf, pos, end);
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    private boolean fill() throws IOException {
        int n;
        do {
            n = in.read(buf, 0, buf.length);
        } while (n == 0);
        if (n < 0) {
            return false;
        }
        pos = 0;
        end = n;
        return true;
    }
}
