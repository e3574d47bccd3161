/*
 * Passes writes through to a wrapped stream and copies each written byte to System.out.
 */
package com.welviro.sdk.util;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.OutputStream;

public class LoggingOutputStream extends OutputStream {
    private final OutputStream target;

    public LoggingOutputStream(OutputStream target) {
        this.target = target;
    }

    @Override
    public void close() throws IOException {
        // Closing and flushing affect only the target, never System.out.
        target.close();
    }

    @Override
    public void flush() throws IOException {
        target.flush();
    }

    @Override
    public void write(@NonNull byte[] b) throws IOException {
        // The echo happens after the target write, so if the target throws nothing is echoed.
        target.write(b);
        System.out.write(b);
    }

    @Override
    public void write(@NonNull byte[] b, int off, int len) throws IOException {
        target.write(b, off, len);
        System.out.write(b, off, len);
    }

    @Override
    public void write(int b) throws IOException {
        target.write(b);
        System.out.write(b);
    }
}
