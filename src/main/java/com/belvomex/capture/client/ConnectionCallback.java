/*
 * A single-method listener, so a caller can supply it as a lambda or an anonymous class.
 */
package com.belvomex.capture.client;

/**
 * Notified each time the connection of a {@link CaptureClient} to Capture changes state.
 */
public interface ConnectionCallback {

    void onConnectionStateChanged(ConnectionState state);
}
