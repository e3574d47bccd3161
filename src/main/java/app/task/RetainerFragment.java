/*
 * A Fragment kept across configuration changes through setRetainInstance, used to hold an
 * arbitrary target object. findOrCreate reuses the fragment registered under a tag or adds a new
 * one; setTarget stores the object and, if it implements RetainerCallbacks, forwards each
 * lifecycle event to it. Callbacks fire after super for attach, create, start, resume, pause and
 * stop, but before super for destroy and detach.
 */
package app.task;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class RetainerFragment extends Fragment {
    private RetainerCallbacks listener;
    /**
     * Held apart from listener so a target that is not a callback can still be stored and
     * returned.
     */
    private Object target;

    public static RetainerFragment findOrCreate(String tag, FragmentManager manager) {
        RetainerFragment retainerFragment = (RetainerFragment)manager.findFragmentByTag(tag);
        // The add uses commitAllowingStateLoss, so it does not throw if the manager's state was
        // already saved.
        if (retainerFragment == null) {
            retainerFragment = new RetainerFragment();
            manager.beginTransaction().add(retainerFragment, tag).commitAllowingStateLoss();
        }

        return retainerFragment;
    }

    public Object getTarget() {
        return this.target;
    }

    public void setTarget(Object target) {
        this.target = target;
        // A non-callback target clears listener, so replacing a callback target with a plain
        // object stops lifecycle forwarding.
        if (target instanceof RetainerCallbacks) {
            this.listener = (RetainerCallbacks)target;
        } else {
            this.listener = null;
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (this.listener != null) {
            this.listener.onRetainerAttached(this, context);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance lets target outlive activity recreation.
        this.setRetainInstance(true);
        if (this.listener != null) {
            this.listener.onRetainerCreated(this);
        }

    }

    @Override
    public void onDestroy() {
        if (this.listener != null) {
            this.listener.onRetainerDestroyed(this);
        }

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        if (this.listener != null) {
            this.listener.onRetainerDetached(this);
        }

        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.listener != null) {
            this.listener.onRetainerPaused(this);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.listener != null) {
            this.listener.onRetainerResumed(this);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.listener != null) {
            this.listener.onRetainerStarted(this);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.listener != null) {
            this.listener.onRetainerStopped(this);
        }

    }

    /**
     * Receives each forwarded lifecycle event together with the fragment that raised it.
     */
    public interface RetainerCallbacks {
        void onRetainerAttached(RetainerFragment retainer, Context context);

        void onRetainerCreated(RetainerFragment retainer);

        void onRetainerDestroyed(RetainerFragment retainer);

        void onRetainerDetached(RetainerFragment retainer);

        void onRetainerPaused(RetainerFragment retainer);

        void onRetainerResumed(RetainerFragment retainer);

        void onRetainerStarted(RetainerFragment retainer);

        void onRetainerStopped(RetainerFragment retainer);
    }
}
