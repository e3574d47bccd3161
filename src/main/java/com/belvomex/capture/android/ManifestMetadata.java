/*
 * Reads the application's manifest meta-data once, in the constructor, and serves string lookups
 * from it afterwards.
 */
package com.belvomex.capture.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The application's package name and the meta-data entries of its manifest.
 */
final class ManifestMetadata {

    private final String packageName;
    private final Bundle metaData;

    ManifestMetadata(Context context) {
        packageName = context.getPackageName();
        Bundle data = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            data = info.metaData;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // A manifest without meta-data elements gives a null bundle; Bundle.EMPTY keeps getString
        // free of null checks.
        metaData = data != null ? data : Bundle.EMPTY;
    }

    String getPackageName() {
        return packageName;
    }

    /**
     * The meta-data value named key, or defaultValue when the manifest has none.
     */
    String getString(String key, String defaultValue) {
        Object value = metaData.get(key);
        // Values that are not strings come back as their String.valueOf text, e.g. the number 5 as
        // "5".
        return value != null ? String.valueOf(value) : defaultValue;
    }
}
