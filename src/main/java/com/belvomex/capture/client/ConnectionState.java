package com.belvomex.capture.client;

import com.belvomex.capture.CaptureError;

import javax.annotation.Nullable;

/**
 * A class to represent the immutable state of a {@link CaptureClient}'s connection to Capture.
 * <p>
 * Whilst the {@link CaptureClient} is not connected to Capture, it cannot
 * be expected that devices are reachable.
 */
public final class ConnectionState {
    /**
     * The {@link CaptureClient} is not connected to Capture.
     */
    public static final int DISCONNECTED = 0;
    /**
     * The {@link CaptureClient} is disconnecting from Capture.
     */
    public static final int DISCONNECTING = 1;
    /**
     * The {@link CaptureClient} is connecting to Capture.
     */
    public static final int CONNECTING = 2;
    /**
     * The {@link CaptureClient} is connected to Capture.
     */
    public static final int CONNECTED = 3;
    /**
     * The {@link CaptureClient} is connected to Capture and ready to communicate with devices.
     */
    public static final int READY = 4;

    /**
     * Any int is accepted. No transition between states is checked or refused.
     */
    private final int state;
    /**
     * Null when the state carries no error.
     */
    private final CaptureError error;

    /**
     * Default constructor that creates a ConnectionState initialized to DISCONNECTED
     */
    public ConnectionState() {
        // A new client starts disconnected with no error.
        this(DISCONNECTED, null);
    }

    /**
     * Creates a new ConnectionState from an existing one with the given CaptureError
     *
     * @param e the new CaptureError to attach to the new state
     * @return a new ConnectionState
     */
    public ConnectionState copyWith(CaptureError e) {
        // Keeps the state value and replaces only the error.
        return transitionTo(this.state, e);
    }

    /**
     * The current CaptureError
     *
     * @return the current error
     */
    public CaptureError getError() {
        return error;
    }

    /**
     * Whether an error has occurred
     *
     * @return true if there is an error to report, false otherwise
     */
    public boolean hasError() {
        return error != null;
    }

    /**
     * The state integer
     *
     * @return the state as an int
     */
    public int intValue() {
        return state;
    }

    /**
     * whether this state is CONNECTED
     *
     * @return true if the state is CONNECTED
     */
    public boolean isConnected() {
        // READY is a separate value, so a READY state does not count as connected by this test.
        return this.state == CONNECTED;
    }

    /**
     * whether this state is CONNECTING
     *
     * @return true if the state is CONNECTING
     */
    public boolean isConnecting() {
        return this.state == CONNECTING;
    }

    /**
     * whether this state is DISCONNECTED
     *
     * @return true if the state is DISCONNECTED
     */
    public boolean isDisconnected() {
        return this.state == DISCONNECTED;
    }

    /**
     * whether this state is DISCONNECTING
     *
     * @return true if the state is DISCONNECTING
     */
    public boolean isDisconnecting() {
        return this.state == DISCONNECTING;
    }

    /**
     * whether this state is READY
     *
     * @return true if the state is READY
     */
    public boolean isReady() {
        return this.state == READY;
    }

    /**
     * Creates a new ConnectionState from this one to transition to the newState
     *
     * @param newState the desired state to transition to
     * @return a new ConnectionState
     */
    public ConnectionState transitionTo(int newState) {
        // Drops any error held by this state.
        return transitionTo(newState, null);
    }

    /**
     * Constructs a ConnectionState object to represent the current state of the connection
     *
     * @param state the state to be set
     * @param e the CaptureError to be set, if any
     */
    private ConnectionState(int state, @Nullable CaptureError e) {
        this.state = state;
        this.error = e;
    }

    /**
     * Creates a new ConnectionState with the given state and optional error
     *
     * @param newState the desired state to set
     * @param e the CaptureError to attach, if any
     * @return a new ConnectionState
     */
    public ConnectionState transitionTo(int newState, @Nullable CaptureError e) {
        // Always returns a new instance and leaves this one unchanged, so holders of an old state
        // keep seeing it.
        return new ConnectionState(newState, e);
    }

}
