/*
 * Keeps the device clients that CaptureClient knows of, in three linked collections. The devices
 * list holds every added client. openDevices maps a handle to a client, and handles maps a device
 * guid to that handle; markAsOpen fills both maps. remove and removeAll take entries out of all
 * three and call gone() on each client they drop, and lookups of unknown handles return
 * DeviceClient.NONE rather than null.
 */
package com.belvomex.capture.client;

import com.belvomex.capture.types.Device;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class DeviceClientList {
    private final List<DeviceClient> devices;
    private final Map<Integer, DeviceClient> openDevices;
    private final Map<String, Integer> handles;

    DeviceClientList() {
        devices = new ArrayList<DeviceClient>();
        openDevices = new HashMap<Integer, DeviceClient>();
        handles = new HashMap<String, Integer>();
    }

    void add(DeviceClient device) {
        devices.add(device);
    }

    /**
     * Callers chain calls on the result, so an unknown handle gives the NONE placeholder instead
     * of null.
     */
    DeviceClient get(int handle) {
        if (!openDevices.containsKey(handle)) {
            return DeviceClient.NONE;
        }

        return openDevices.get(handle);
    }

    /**
     * The result is the map's live values view, so it changes as devices open or are removed.
     */
    Collection<DeviceClient> getAllOpen() {
        return openDevices.values();
    }

    /**
     * The handle is read when this runs, so call it after the client's handle is set. A second
     * client with the same handle or guid replaces the earlier entry.
     */
    void markAsOpen(DeviceClient device) {
        openDevices.put(device.getHandle(), device);
        handles.put(device.getDeviceGuid(), device.getHandle());
    }

    DeviceClient remove(Device device) {
        // A device never reported OPEN has no handle entry. It is removed from the list and marked
        // gone, and NONE is returned.
        Integer handle = handles.remove(device.guid);

        if (handle != null) {
            DeviceClient client = openDevices.remove(handle);
            devices.remove(client);
            client.gone();
            return client;
        } else {
            for (Iterator<DeviceClient> it = devices.iterator(); it.hasNext(); ) {
                DeviceClient client = it.next();
                if (device.guid.equals(client.getDeviceGuid())) {
                    it.remove();
                    client.gone();
                    break;
                }
            }
            return DeviceClient.NONE;
        }
    }

    void removeAll() {
        // Taking a copy first lets every collection be emptied before any gone() notification
        // runs.
        List<DeviceClient> devicesToRemove = new ArrayList<DeviceClient>(devices);
        handles.clear();
        openDevices.clear();
        devices.clear();

        for (DeviceClient deviceToRemove : devicesToRemove) {
            deviceToRemove.gone();
        }
    }
}
