/*
 * Implements every RetainerFragment lifecycle callback with an empty body, giving a listener that
 * reacts to nothing.
 */
package app.task;

import android.content.Context;

public class NoOpRetainerCallbacks implements RetainerFragment.RetainerCallbacks {
    public NoOpRetainerCallbacks() {
    }

    /**
     * Each override ignores its arguments, so a fragment whose target is this object forwards
     * events that have no effect.
     */
    @Override
    public void onRetainerAttached(RetainerFragment retainerFragment, Context context) {
    }

    @Override
    public void onRetainerCreated(RetainerFragment retainerFragment) {
    }

    @Override
    public void onRetainerDestroyed(RetainerFragment retainerFragment) {
    }

    @Override
    public void onRetainerDetached(RetainerFragment retainerFragment) {
    }

    @Override
    public void onRetainerPaused(RetainerFragment retainerFragment) {
    }

    @Override
    public void onRetainerResumed(RetainerFragment retainerFragment) {
    }

    @Override
    public void onRetainerStarted(RetainerFragment retainerFragment) {
    }

    @Override
    public void onRetainerStopped(RetainerFragment retainerFragment) {
    }
}
