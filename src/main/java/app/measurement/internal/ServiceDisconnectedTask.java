/*
 * Forwards a service disconnect for the given component to the connection owner as a Runnable, so
 * the owner handles it on whatever thread runs the task.
 */
package app.measurement.internal;

import android.content.ComponentName;

final class ServiceDisconnectedTask implements Runnable {
    private final ComponentName componentName;
    private final ServiceConnectionManager connection;

    ServiceDisconnectedTask(ServiceConnectionManager connection, ComponentName componentName) {
        this.connection = connection;
        this.componentName = componentName;
    }

    @Override
    public final void run() {
        this.connection.owner.onServiceDisconnected(this.componentName);
    }
}
