/*
 * Opens the private shared-preferences file named measurement.prefs and hands it out to the
 * classes that read and write measurement settings.
 */
package app.measurement.internal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The measurement's own shared preferences, read and written by the preference holders.
 */
public final class AppPreferences {
    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        this.preferences = context.getSharedPreferences("measurement.prefs", Context.MODE_PRIVATE);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }
}
