/*
 * Defers clearing one conditional user property to a Runnable, so the owner's
 * clearConditionalUserProperty call runs on whichever thread or executor receives the task.
 */
package app.measurement.internal;

import com.google.android.gms.measurement.AppMeasurement;

final class ClearConditionalPropertyTask implements Runnable {
    private final ConditionalPropertyApi owner;
    private final AppMeasurement.ConditionalUserProperty property;

    ClearConditionalPropertyTask(ConditionalPropertyApi owner, AppMeasurement.ConditionalUserProperty property) {
        this.owner = owner;
        this.property = property;
    }

    @Override
    public final void run() {
        this.owner.clearConditionalUserProperty(this.property);
    }
}
