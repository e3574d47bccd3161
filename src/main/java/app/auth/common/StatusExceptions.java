package app.auth.common;

import android.support.annotation.NonNull;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;

/**
 * Utilities for creating exceptions based on Status.
 */
@KeepForSdk
public class StatusExceptions {

    /**
     * Get an ApiException corresponding to the given Status.
     *
     * @param status The status to create an exception based on
     */
    @NonNull
    @KeepForSdk
    public static ApiException toApiException(@NonNull Status status) {
        // A status that has a resolution becomes a ResolvableApiException, so callers can tell
        // resolvable failures from plain ones.
        if (status.hasResolution()) {
            return new ResolvableApiException(status);
        } else {
            return new ApiException(status);
        }
    }
}
