/*
 * Two-valued state that the activity callbacks pass to their visibility handler.
 */
package com.belvomex.capture.android;

/**
 * Whether any activity of the application is started (FOREGROUND) or none is (BACKGROUND).
 */
enum AppVisibility {
    FOREGROUND,
    BACKGROUND
}
