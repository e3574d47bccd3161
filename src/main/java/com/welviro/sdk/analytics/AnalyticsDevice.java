/*
 * Describes the device for analytics: installation ID, phone-or-tablet type, OS type and OS
 * release. currentDevice fills a new instance from the installation ID stored for the given app,
 * the system telephony service and the build information. The setters allow an instance to be
 * filled by other means.
 */
package com.welviro.sdk.analytics;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.welviro.sdk.NovoInstallation;
import com.welviro.sdk.util.JsonModel;

@JsonModel
public class AnalyticsDevice {
    /**
     * Numeric codes written as deviceType; phone is 0 and tablet is 1.
     */
    public static final int DEV_TYPE_PHONE = 0, DEV_TYPE_TABLET = 1;
    public static final int OS_TYPE_ANDROID = 1;

    private String deviceId;
    private Integer deviceType;
    private Integer osType;
    private String osVersion;

    public static AnalyticsDevice currentDevice(Context context, String appId) {
        AnalyticsDevice device = new AnalyticsDevice();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        device.deviceId = NovoInstallation.getStoredInstallationId(appId);
        // Only a device reporting PHONE_TYPE_NONE counts as a tablet (1); any telephony radio type
        // gives phone (0).
        device.deviceType = tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE ? DEV_TYPE_TABLET : DEV_TYPE_PHONE;
        // currentDevice always reports Android, code 1, as the OS type.
        device.osType = OS_TYPE_ANDROID;
        device.osVersion = Build.VERSION.RELEASE;
        return device;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public Integer getOsType() {
        return osType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public void setOsType(Integer osType) {
        this.osType = osType;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }


}
