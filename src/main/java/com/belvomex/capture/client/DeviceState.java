package com.belvomex.capture.client;

/**
 * A class representing the current state of the Capture-connected device based on
 * constants representing various Device states
 */
public final class DeviceState {

    /**
     * Device has been removed from Capture.
     */
    public static final int GONE      = 0;

    /**
     * Device is available and can be opened.
     */
    public static final int AVAILABLE = 2;

    /**
     * Device has been opened.
     */
    public static final int OPEN      = 4;

    /**
     * Device is open and its ownership is set.
     */
    public static final int READY     = 8;

    /**
     * One of GONE, AVAILABLE, OPEN or READY. A new instance is built for each report, so compare
     * intValue(), not references.
     */
    private final int state;

    /* package */ DeviceState(int state) {
        this.state = state;
    }

    /**
     * The state integer
     *
     * @return the state integer from the respective int constants
     */
    public int intValue() {
        return state;
    }

}
