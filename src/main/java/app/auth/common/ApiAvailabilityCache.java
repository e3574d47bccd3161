package app.auth.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.SparseIntArray;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Preconditions;

/**
 * Cache for Google Play services availability.
 */
public class ApiAvailabilityCache {
    private final SparseIntArray errorCodeCache = new SparseIntArray();
    private com.google.android.gms.common.GoogleApiAvailabilityLight availability;

    /**
     * Creates a cache backed by the given availability checker.
     */
    public ApiAvailabilityCache(@NonNull com.google.android.gms.common.GoogleApiAvailabilityLight availability) {
        Preconditions.checkNotNull(availability);
        this.availability = availability;
    }

    /**
     * Clears the cache of error codes.
     */
    public void clear() {
        errorCodeCache.clear();
    }

    /**
     * Gets the Google Play Services error code for the given client. If the client does not require Google Play services, 0 is returned.
     *
     * @param context context to check availability with.
     * @param client  client to get error code for.
     * @return the cached or newly determined error code. */
    public int getErrorCode(@NonNull Context context, @NonNull Api.Client client) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(client);
        // Clients that do not need Google Play services always get SUCCESS and are never cached.
        if (!client.requiresGooglePlayServices()) {
            // the client does not depend on Google Play services.
            return ConnectionResult.SUCCESS;
        }
        int minApkVersion = client.getMinApkVersion();
        int value = -1;
        // -1 marks a version with no cached code yet.
        int cachedCode = errorCodeCache.get(minApkVersion, -1);
        if (cachedCode != -1) {
            return cachedCode;
        }
        // A higher cached version that is already available implies this one is too
        for (int i = 0; i < errorCodeCache.size(); i++) {
            int key = errorCodeCache.keyAt(i);
            // Only a cached SUCCESS for a higher version counts; other cached codes say nothing about
            // lower versions.
            if (key > minApkVersion && errorCodeCache.get(key) == ConnectionResult.SUCCESS) {
                value = ConnectionResult.SUCCESS;
                break;
            }
        }
        if (value == -1) {
            value = availability.isGooglePlayServicesAvailable(context, minApkVersion);
        }
        // The result is cached by minimum version until clear(), including results inferred from a
        // higher version.
        errorCodeCache.put(minApkVersion, value);
        return value;
    }
}
