/*
 * Wraps one long shared-preference key with a lazily loaded cache. The first getValue reads the
 * stored value, or the default when the key is absent, and later calls return the field.
 */
package app.measurement.internal;

import android.content.SharedPreferences;
import android.support.annotation.WorkerThread;

import com.google.android.gms.common.internal.Preconditions;

public final class LongPreference {
    private boolean loaded;
    private final String key;
    private final long defaultValue;
    private final AppPreferences store;
    private long value;

    public LongPreference(AppPreferences measurementPreferences, String key, long defaultValue) {
        this.store = measurementPreferences;
        Preconditions.checkNotEmpty(key);
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @WorkerThread
    public final long getValue() {
        if (!this.loaded) {
            this.loaded = true;
            this.value = this.store.getPreferences().getLong(this.key, this.defaultValue);
        }
        return this.value;
    }

    @WorkerThread
    public final void setValue(long value) {
        // apply writes to disk asynchronously, but the field is updated at once, so callers of
        // this object see the new value straight away.
        SharedPreferences.Editor edit = this.store.getPreferences().edit();
        edit.putLong(this.key, value);
        edit.apply();
        this.value = value;
    }
}
