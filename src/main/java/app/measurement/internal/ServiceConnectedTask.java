/*
 * Completes a service connection on the owner's side. Under the connection manager's lock, it
 * clears the connecting flag and installs the bound service only when the owner is not already
 * connected.
 */
package app.measurement.internal;

final class ServiceConnectedTask implements Runnable {
    private final ServiceConnectionManager connection;
    private final ServiceBinder service;

    ServiceConnectedTask(ServiceConnectionManager connection, ServiceBinder service) {
        this.connection = connection;
        this.service = service;
    }

    @Override
    public final void run() {
        synchronized (this.connection) {
            ServiceConnectionManager.setConnecting(this.connection, false);
            if (!this.connection.owner.isConnected()) {
                this.connection.owner.getLogger().verbose().log("Connected to service");
                this.connection.owner.setService(this.service);
            }
        }
    }
}
