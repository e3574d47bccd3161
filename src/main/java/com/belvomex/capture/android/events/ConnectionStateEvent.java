/*
 * Immutable event that pairs a client with its connection state; only the state has a getter, and
 * the client appears only in toString.
 */
package com.belvomex.capture.android.events;

import com.belvomex.capture.client.CaptureClient;
import com.belvomex.capture.client.ConnectionState;

/**
 * The connection state of the Capture client, as posted (sticky) to the subscribers of Capture.
 */
public final class ConnectionStateEvent {

    private final CaptureClient client;
    private final ConnectionState state;

    public ConnectionStateEvent(CaptureClient client, ConnectionState state) {
        this.client = client;
        this.state = state;
    }

    public ConnectionState getState() {
        return state;
    }

    @Override
    public String toString() {
        // The state is printed as its numeric intValue rather than its own text.
        return "ConnectionStateEvent{client=" + client + ", state=" + state.intValue() + '}';
    }
}
