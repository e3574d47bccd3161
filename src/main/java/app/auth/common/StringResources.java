package app.auth.common;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.Preconditions;

import android.support.annotation.Nullable;

/**
 * Looks up string resources by name in the resource package of the library.
 */
@KeepForSdk
public class StringResources {
    private final Resources resources;
    private final String packageName;

    /**
     * Creates a new StringResources object, acting on the specified Context.
     *
     * @param context context to obtain string resources from
     */
    public StringResources(Context context) {
        Preconditions.checkNotNull(context);
        this.resources = context.getResources();
        // The package is taken from a library resource id, so names resolve in the library's
        // resources rather than the app's.
        this.packageName = this.resources.getResourcePackageName(com.google.android.gms.common.R.string.common_google_play_services_unknown_issue);
    }

    /**
     * Get a localized string for the given resource name.
     *
     * @param key The resource name of this string.
     * @return The localized String or null if the given key value is not present.
     */
    @KeepForSdk
    @Nullable
    public String getStringByName(String key) {
        int identifier = resources.getIdentifier(key, "string", packageName);
        // getIdentifier returns 0 for an unknown name, which is reported as null rather than
        // throwing.
        if (identifier == 0) {
            return null;
        }
        return resources.getString(identifier);
    }
}
