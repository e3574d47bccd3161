/*
 * Immutable pair of the device that decoded the data and the data itself; only the data has a
 * getter.
 */
package com.belvomex.capture.client;

import com.belvomex.capture.types.DecodedData;

/**
 * Data decoded by a device, as posted to the subscribers of Capture.
 */
public final class DataEvent {

    private final DeviceClient device;
    private final DecodedData data;

    public DataEvent(DeviceClient device, DecodedData data) {
        this.device = device;
        this.data = data;
    }

    public DecodedData getData() {
        return data;
    }

    @Override
    public String toString() {
        // The device is shown by its guid rather than by the client's own text.
        return "DataEvent{device=" + device.getDeviceGuid() + ", data=" + data + '}';
    }
}
