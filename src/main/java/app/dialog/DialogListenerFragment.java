package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.welviro.sdk.util.StringUtils;

/**
 * DialogFragment that remembers its listener (the parent Activity or a Fragment added with a
 * tag) by tag, so the listener can be found again after configuration changes.
 * <p>
 * Call {@link #setTargetListener(Object)} <em>before</em> showing the dialog, then obtain the
 * listener with {@link #getTargetListener(Class)}.
 * </p>
 */
public class DialogListenerFragment extends DialogFragment {
    /**
     * Sentinel tag meaning "the hosting activity". A real fragment tag must not equal it.
     */
    private static final String TAG_PARENT_ACTIVITY = "^^parent-activity^^";
    private static final String ARG_TARGET_TAG = "listener-tag";
    private String listenerTag;

    /**
     * Records the "target" of the Dialog request. It may be either an
     * {@link android.app.Activity} (aka. parent), or a support {@link Fragment} that was added
     * with a tag.
     *
     * @param target either the parent Activity or a tagged Fragment; ignored when null
     */
    protected void setTargetListener(final Object target) {
        // A null target leaves the tag unset, so getTargetListener later returns null.
        if (target == null) {
            return;
        }
        if (target instanceof Activity) {
            listenerTag = TAG_PARENT_ACTIVITY;
        } else if (target instanceof Fragment) {
            listenerTag = ((Fragment) target).getTag();
            // An untagged fragment cannot be found again by findFragmentByTag after recreation, so
            // it is rejected up front.
            if (StringUtils.isNullOrEmpty(listenerTag)) {
                throw new IllegalArgumentException("Fragments used as Dialog listeners must have " +
                        "been added with a TAG so the listener can be restored after " +
                        "configuration changes");
            }
        } else {
            throw new IllegalArgumentException("Dialog listeners must either be the parent " +
                    "Activity or a Fragment that was added with a TAG so the listener can be " +
                    "restored after configuration changes");
        }
    }

    /**
     * Returns the recorded listener if it is of the given type, otherwise null.
     */
    protected <T> T getTargetListener(final Class<T> typeHint) {
        // Null is returned when no tag was recorded, the activity or fragment is gone, or it does
        // not implement typeHint.
        T target = null;
        if (!StringUtils.isNullOrEmpty(listenerTag)) {
            if (listenerTag.equals(TAG_PARENT_ACTIVITY)) {
                FragmentActivity ctx = getActivity();
                if (ctx != null && typeHint.isAssignableFrom(ctx.getClass())) {
                    target = typeHint.cast(ctx);
                }
            } else {
                // The lookup uses this dialog's fragment manager, so the target must have been
                // added to the same manager.
                Fragment fragmentTarget = getFragmentManager().findFragmentByTag(listenerTag);
                if (fragmentTarget != null && typeHint.isAssignableFrom(fragmentTarget.getClass())) {
                    target = typeHint.cast(fragmentTarget);
                }
            }
        }
        return target;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the tag before subclasses resolve their listener in their own
            // onActivityCreated.
            listenerTag = savedInstanceState.getString(ARG_TARGET_TAG);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (listenerTag != null) {
            outState.putString(ARG_TARGET_TAG, listenerTag);
        }
    }
}
