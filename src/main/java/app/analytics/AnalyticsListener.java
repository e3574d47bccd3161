/*
 * Declares how callers report named analytics data for an origin, either as one value or as a
 * parameter bundle.
 */
package app.analytics;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.common.annotation.KeepForSdk;

public interface AnalyticsListener {
    @KeepForSdk
    void logEvent(@NonNull String origin, @NonNull String name, Object value);

    @KeepForSdk
    void logEventWithParams(@NonNull String origin, @NonNull String name, Bundle params);
}
