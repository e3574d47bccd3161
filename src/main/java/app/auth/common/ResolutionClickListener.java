package app.auth.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;

/**
 * OnClickListener that starts an intent depending on the concrete subclass.
 *
 * If the intent to be started doesn't resolve to a valid activity, the listener simply dismisses
 * the dialog.
 */
public abstract class ResolutionClickListener implements DialogInterface.OnClickListener {

    /**
     * Returns an OnClickListener that will start the given Intent using the given Activity
     * as a Context.
     */
    public static ResolutionClickListener forActivity(Activity activity, Intent intent, int requestCode) {
        // Each factory binds the intent and request code to the component that will start it and
        // receive the result.
        return new ActivityStarter(intent, activity, requestCode);
    }

    /**
     * Returns an OnClickListener that will start the given Intent using the given
     * support library component.
     */
    public static ResolutionClickListener forSupportFragment(@NonNull android.support.v4.app.Fragment fragment, Intent intent, int requestCode) {
        return new SupportFragmentStarter(intent, fragment, requestCode);
    }

    /**
     * Returns an OnClickListener that will start the given intent using the given
     * lifecycle fragment.
     */
    public static ResolutionClickListener forLifecycleFragment(@NonNull com.google.android.gms.common.api.internal.LifecycleFragment lifecycleFragment, Intent intent, int requestCode) {
        return new LifecycleFragmentStarter(intent, lifecycleFragment, requestCode);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // A missing activity is ignored, and finally dismisses the dialog whether start succeeds,
        // finds no activity or throws anything else.
        try {
            start();
        } catch (ActivityNotFoundException e) {
            // Ignore
        } finally {
            dialogInterface.dismiss();
        }
    }

    /**
     * Subclasses start their intent; a null intent means nothing is started.
     */
    protected abstract void start();
}
