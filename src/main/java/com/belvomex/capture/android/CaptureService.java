/*
 * Static helpers around the companion app, which is identified only by its package name.
 * isInstalled asks the package manager for that package. start checks it first and then starts the
 * service by explicit component. install opens the store page for the package in a new task.
 */
package com.belvomex.capture.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * The Capture companion app, which runs the service the client talks to on this device: whether it
 * is installed, starting its service, and sending the user to the store to install it.
 */
final class CaptureService {

    /**
     * Package of the companion app and class of its service.
     */
    static final String COMPANION_PACKAGE = "com.belvomex.capture.companion";
    /**
     * The service class is fully qualified under the companion's package, which is the form the
     * ComponentName in start needs.
     */
    static final String SERVICE_CLASS = COMPANION_PACKAGE + ".CaptureService";

    private CaptureService() {
    }

    static boolean isInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(COMPANION_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the companion's service; does nothing when the companion is not installed.
     */
    static void start(Context context) {
        if (!isInstalled(context)) {
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(COMPANION_PACKAGE, SERVICE_CLASS));
        context.startService(intent);
    }

    /**
     * Opens the companion's page in the store.
     */
    static void install(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
            Uri.parse("market://details?id=" + COMPANION_PACKAGE));
        // Android requires this flag when a non-activity context, such as the application, starts
        // an activity; with it the call works from either kind of context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
