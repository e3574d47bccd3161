/*
 * Passes reads through to a wrapped stream and echoes every byte actually read to System.out.
 * Skipped bytes are not echoed, and bytes read again after reset are echoed a second time. close
 * ends the echoed output with a newline.
 */
package com.welviro.sdk.util;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

public class LoggingInputStream extends InputStream {
    private final InputStream source;

    public LoggingInputStream(InputStream source) {
        this.source = source;
    }

    @Override
    public int available() throws IOException {
        return source.available();
    }

    @Override
    public void close() throws IOException {
        source.close();
        System.out.println();
    }

    @Override
    public void mark(int readLimit) {
        source.mark(readLimit);
    }

    @Override
    public boolean markSupported() {
        return source.markSupported();
    }

    @Override
    public int read() throws IOException {
        int v = source.read();
        // -1 at end of stream is returned but not written.
        if (v >= 0)
            System.out.write(v);
        return v;
    }

    @Override
    public synchronized void reset() throws IOException {
        source.reset();
    }

    @Override
    public long skip(long n) throws IOException {
        return source.skip(n);
    }

    @Override
    public int read(@NonNull byte[] b) throws IOException {
        int count = source.read(b);
        // Only the bytes really read are echoed; a count of -1 or 0 writes nothing.
        if (count > 0)
            System.out.write(b, 0, count);
        return count;
    }

    @Override
    public int read(@NonNull byte[] b, int off, int len) throws IOException {
        int count = source.read(b, off, len);
        // Echoes from off for count bytes, the same region the source filled.
        if (count > 0)
            System.out.write(b, off, count);
        return count;
    }
}
