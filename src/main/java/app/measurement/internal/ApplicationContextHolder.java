/*
 * Holds the application context taken from whatever context is passed in, and fails fast on null.
 */
package app.measurement.internal;

import android.content.Context;

import com.google.android.gms.common.util.VisibleForTesting;

import com.google.android.gms.common.internal.Preconditions;

@VisibleForTesting
public final class ApplicationContextHolder {
    final Context context;

    @VisibleForTesting
    public ApplicationContextHolder(Context context) {
        Preconditions.checkNotNull(context);
        // checkNotNull throws if the input or its application context is null, so the field is
        // never null.
        Context applicationContext = context.getApplicationContext();
        Preconditions.checkNotNull(applicationContext);
        this.context = applicationContext;
    }
}
