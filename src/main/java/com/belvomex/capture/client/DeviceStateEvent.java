/*
 * Immutable pair of a device client and the state it reported, with an identity test so a
 * subscriber can keep only the events for the device it holds.
 */
package com.belvomex.capture.client;

/**
 * A device's new state, as posted to the subscribers of Capture.
 */
public final class DeviceStateEvent {

    private final DeviceClient device;
    private final DeviceState state;

    public DeviceStateEvent(DeviceClient device, DeviceState state) {
        this.device = device;
        this.state = state;
    }

    public DeviceClient getDevice() {
        return device;
    }

    public DeviceState getState() {
        return state;
    }

    /**
     * Whether the event comes from the given device (the same client, not only the same guid).
     */
    public boolean isFrom(DeviceClient device) {
        // A reference comparison: two clients with equal guids still count as different devices.
        return this.device == device;
    }
}
