package com.welviro.sdk;

/**
 * Enumeration of the license error codes.
 */
public enum LicenseError {
    NoSubscription(3001),
    MaxDevices(3002),
    UserNotLicensed(3003),
    MaxUserDevices(3004),
    ProductNotLicensed(3005),
    LicenseExpired(3006);

    /**
     * The error code is not stored.
     */
    LicenseError(int ec) { }
}
