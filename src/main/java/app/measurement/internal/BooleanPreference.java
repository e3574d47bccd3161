/*
 * Wraps one boolean shared-preference key with a lazily loaded in-memory copy. The first getValue
 * reads the stored value, or the default if there is none, and later calls return the field.
 * setValue writes through to the preferences and to the field.
 */
package app.measurement.internal;

import android.content.SharedPreferences;
import android.support.annotation.WorkerThread;

import com.google.android.gms.common.internal.Preconditions;

public final class BooleanPreference {
    private boolean loaded;
    private final String key;
    private final AppPreferences store;
    private final boolean defaultValue;
    private boolean value;

    public BooleanPreference(AppPreferences measurementPreferences, String key, boolean defaultValue) {
        this.store = measurementPreferences;
        Preconditions.checkNotEmpty(key);
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @WorkerThread
    public final boolean getValue() {
        if (!this.loaded) {
            // The flag is set before the read, so this object never re-reads the key, even if
            // something else changes the stored value.
            this.loaded = true;
            this.value = this.store.getPreferences().getBoolean(this.key, this.defaultValue);
        }
        return this.value;
    }

    @WorkerThread
    public final void setValue(boolean value) {
        SharedPreferences.Editor edit = this.store.getPreferences().edit();
        edit.putBoolean(this.key, value);
        edit.apply();
        this.value = value;
    }
}
