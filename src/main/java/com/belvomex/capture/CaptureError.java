/*
 * Holds an error code and message, set directly or copied from an RPC error, and prints both in
 * toString.
 */
package com.belvomex.capture;

import com.belvomex.capture.jrpc.RpcError;

/**
 * An error reported by Capture or by the client itself: a code and a message.
 */
public final class CaptureError {

    private final int code;
    private final String message;

    public CaptureError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public CaptureError(RpcError error) {
        // The RPC error must not be null, since both of its fields are read here.
        this(error.getCode(), error.getMessage());
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "CaptureError{code=" + code + ", message=" + message + '}';
    }
}
