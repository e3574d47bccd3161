package app.scanner;

import com.belvomex.capture.client.DeviceClient;

/**
 * Holds scanner properties as they arrive asynchronously; until then, name and firmware version
 * stay null and the battery level stays 0.
 */
public class ScannerDevice {

    private int batteryLevel;
    private String name;
    private String firmwareVersion;
    private DeviceClient client;

    public ScannerDevice(DeviceClient client) {
        this.client = client;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * Always asks the client, not a cached copy.
     */
    public String getDeviceGuid() {
        return client.getDeviceGuid();
    }

    public String getName() {
        return name;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }
}
