/*
 * Reads the app's own version name and code from the PackageManager and wraps them in an immutable
 * pair.
 */
package com.welviro.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class AppUtils {
    public static class AppVersion {
        public final String name;
        public final int code;

        private AppVersion(String name, int code) {
            this.name = name;
            this.code = code;
        }
    }

    public static AppVersion appVersion(Context c) {
        try {
            PackageInfo pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            return new AppVersion(pInfo.versionName, pInfo.versionCode);
        } catch (Exception ex) {
            // Any failure, such as the package not being found, yields the name "Unknown" with
            // code 0 instead of throwing.
            return new AppVersion("Unknown", 0);
        }
    }
}
