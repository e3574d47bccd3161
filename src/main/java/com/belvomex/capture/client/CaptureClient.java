package com.belvomex.capture.client;

import com.belvomex.capture.AppKey;
import com.belvomex.capture.CaptureError;
import com.belvomex.capture.Event;
import com.belvomex.capture.Notification;
import com.belvomex.capture.Property;
import com.belvomex.capture.client.callbacks.PropertyCallback;
import com.belvomex.capture.jrpc.RpcError;
import com.belvomex.capture.rpc.RpcClient;
import com.belvomex.capture.rpc.http.HttpRpcClient;
import com.belvomex.utils.StringUtils;

import java.util.Collection;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is the primary interface for interacting with Capture.
 * <p>
 * The CaptureClient connects to Capture and reports connection state changes,
 * device state changes and decoded data.
 * <p>
 * The CaptureClient must be given an app key to authenticate to Capture.
 */
public final class CaptureClient implements RpcClient.Listener, DeviceClient.StateListener {

    /**
     * Each instance logs under its own class name.
     */
    private static final Logger log = Logger.getLogger(CaptureClient.class.getName());

    private final Configuration.Final config;

    private final RpcClient rpcClient;
    private final DeviceClientList devices;

    /**
     * Replaced, never mutated: every change stores a new ConnectionState through
     * notifyConnectionStateListener. It starts as DISCONNECTED.
     */
    private ConnectionState connectionState;
    /**
     * Attempts since the last connect(). The first attempt counts as 1. onConnected pushes it past
     * maxRetries so that a later failure is not retried.
     */
    private int connectionAttempts;
    private int maxRetries;
    private Listener listener;
    private ConnectionCallback connectionStateListener;
    private CaptureError reasonForDisconnection;

    public CaptureClient(AppKey appKey) {
        this(new Configuration().appKey(appKey));
    }

    private void configureLogging(Map<String, Level> logLevels) {
        // An empty map sets the whole com.belvomex logger tree to SEVERE. A non-empty map sets
        // only the loggers it names.
        if (logLevels.isEmpty()) {
            Logger.getLogger("com.belvomex").setLevel(Level.SEVERE);
        }
        for (Map.Entry<String, Level> e : logLevels.entrySet()) {
            Logger.getLogger(e.getKey()).setLevel(e.getValue());
        }
    }

    private void establishRpcConnection() {
        // Counted before connecting, so the retry delay below scales with the attempts already
        // made.
        connectionAttempts++;
        rpcClient.connect(config.appKey);
    }

    private void notifyConnectionStateListener(ConnectionState state) {
        // The state is stored before the callback runs, so a callback that calls isConnected()
        // sees the new state.
        this.connectionState = state;
        if (connectionStateListener != null) {
            connectionStateListener.onConnectionStateChanged(state);
        }
    }

    private boolean retryRpcConnection() {
        try {
            // Retries while attempts <= maxRetries, first sleeping attempts * 100 ms on the
            // calling thread. With maxRetries 2, attempt 1 fails and waits 100 ms, attempt 2 fails
            // and waits 200 ms, and after attempt 3 fails no retry follows.
            if (connectionAttempts <= maxRetries) {
                int millis = connectionAttempts * 100;
                log.finer(StringUtils.format("Retrying connection after %d millisecond delay", millis));
                Thread.sleep(millis);
                establishRpcConnection();
                return true;
            } else {

                log.finer("Not retrying connection");
                if (connectionAttempts >= maxRetries) {
                    log.finer(StringUtils.format("Still unable to connect after %d retries", maxRetries));
                }
                return false;
            }
        } catch (InterruptedException e) {
            return false;
        }
    }

    private void setProperty(Property property, PropertyCallback callback) {
        // Only the CONNECTED state passes this check; READY does not.
        if (!isConnected()) {
            return;
        }

        rpcClient.setProperty(property, new PropertyCallbackAdapter(callback));
    }

    private void updateConnectionState(int newState) {
        notifyConnectionStateListener(connectionState.transitionTo(newState));
    }

    /**
     * Connects to Capture without retrying.
     *
     * @param callback a callback method which will notify the listener
     *                 when the connection state of the CaptureClient has changed
     */
    public void connect(ConnectionCallback callback) {
        // Zero retries means a single retryable failure leads straight to disconnect().
        connect(0, callback);
    }

    /**
     * Disconnects from Capture. Call {@link #connect(ConnectionCallback)} to reconnect
     * and authenticate again.
     */
    public void disconnect() {
        log.fine("disconnect() called");
        // With a live RPC link the client enters DISCONNECTING and waits for onDisconnected.
        // Otherwise onDisconnected runs now, so the callback still receives DISCONNECTED with any
        // recorded reason.
        if (rpcClient.isConnected()) {
            updateConnectionState(ConnectionState.DISCONNECTING, reasonForDisconnection);
            rpcClient.disconnect();
        } else {
            onDisconnected();
        }
    }

    /**
     * Retrieves all of the currently open devices
     *
     * @return a collection of all of the currently open devices
     */
    public Collection<DeviceClient> getDevices() {
        return devices.getAllOpen();
    }

    /**
     * Whether the rpc connection is initialized. This is not the same as the Device connectivity state.
     *
     * @return true if the connection to Capture is active, false otherwise
     */
    public boolean isConnected() {
        // True only for CONNECTED. The later READY state returns false here.
        return connectionState.isConnected();
    }

    /**
     * Creates the default RpcClient, which reports its events to this CaptureClient.
     *
     * @return a new HTTP based RpcClient
     */
    public RpcClient newDefaultRpcClient() {
        return new HttpRpcClient.Builder()
                .setListener(this)
                .build();
    }

    @Override
    public void onConnected() {
        log.fine("onConnected() called");
        // Moves the attempt count past maxRetries, so any later connection failure goes straight
        // to disconnect instead of retrying.
        connectionAttempts = maxRetries + 1;
        updateConnectionState(ConnectionState.CONNECTED);
    }

    @Override
    public void onConnectionFailure(RpcError rpcError) {
        log.fine("onConnectionFailure() called");
        // Only error code -32500 is retried, and only while retries remain. Every other failure is
        // recorded and leads to disconnect.
        if (rpcError.getCode() == RpcError.TRANSPORT_ERROR && retryRpcConnection()) {
            return;
        }

        // Stored first so that the DISCONNECTING and DISCONNECTED states carry it.
        reasonForDisconnection = new CaptureError(rpcError);
        disconnect();
    }

    @Override
    public void onDeviceStateChange(DeviceClient client, DeviceState state) {
        // Only the OPEN state registers the device, under its current handle. Later notifications
        // find it by that handle.
        if (state.intValue() == DeviceState.OPEN) {
            devices.markAsOpen(client);
        }
        // The listener is not null-checked, so setListener must run before any device reports a
        // state.
        this.listener.onDeviceStateEvent(new DeviceStateEvent(client, state));
    }

    @Override
    public void onDisconnected() {
        log.fine("onDisconnected() called");
        // Devices are marked gone first, so their GONE reports come before the DISCONNECTED state.
        devices.removeAll();
        updateConnectionState(ConnectionState.DISCONNECTED, reasonForDisconnection);
        // Cleared so that a later disconnect does not reuse this reason.
        reasonForDisconnection = null;
    }

    @Override
    public void onError(RpcError rpcError) {
        log.fine("onError() called with: rpcError = [" + rpcError + "]");
        final CaptureError error = new CaptureError(rpcError);
        // Error -47 is not passed to the listener. It is reported as a CONNECTED state that
        // carries the error.
        if (error.getCode() == -47) {
            updateConnectionState(ConnectionState.CONNECTED, error);
        } else {
            listener.onError(error);
        }
    }

    @Override
    public void onNotification(Notification notification) {
        log.fine("onNotification() called with: notification = [" + notification + "]");
        DeviceClient client;
        final int handle = notification.handle;
        Event event = notification.event;
        // Notifications without an event are ignored, as are event ids not listed below.
        if (event != null) {
            final int id = event.getId();
            if (id == Event.DEVICE_ARRIVAL) {
                // a device became available
                DeviceClient newDevice = new DeviceClient(event.device, rpcClient, this);
                devices.add(newDevice);
            } else if (id == Event.DEVICE_REMOVAL) {
                // a device went away
                devices.remove(event.device);
            } else if (id == Event.LISTENER_START) {
                updateConnectionState(ConnectionState.READY);
            } else if (id == Event.DEVICE_OWNERSHIP) {
                // An unknown handle resolves to DeviceClient.NONE, which ignores ownership updates
                // because it is gone.
                devices.get(handle).updateOwnership(event.getString());
            } else if (id == Event.DATA_DECODED) {
                // The device's own DataListeners get the data before the client listener does. An
                // unknown handle gives DeviceClient.NONE, which has no subscribers, and the
                // listener still receives the data with NONE as its source.
                client = devices.get(handle);
                client.dispatch(event);
                DataEvent de = new DataEvent(client, event.getDecodedData());
                listener.onData(de);
            } else if (id == Event.POWER_STATE || id == Event.BUTTON || id == Event.BATTERY_LEVEL_CHANGE) {
                devices.get(handle).dispatch(event);
            }
        }
    }

    /**
     * Sets the listener to receive non-synchronous CaptureClient callbacks
     *
     * @param listener the callback
     */
    public void setListener(Listener listener) {
        log.fine("setListener() called with: listener = [" + listener + "]");
        this.listener = listener;
    }

    public interface Listener {

        void onData(DataEvent dataEvent);

        void onDeviceStateEvent(DeviceStateEvent deviceStateEvent);

        /**
         * Notifies the program to handle this error.
         *
         * @param error an error from Capture
         */
        void onError(CaptureError error);
    }

    /**
     * Creates a CaptureClient with the provided app key and logging configuration
     *
     * @param config configuration for the CaptureClient
     */
    public CaptureClient(Configuration config) {
        log.fine("CaptureClient() called with: configuration = [" + config + "]");
        // A snapshot of the configuration; later calls on the Configuration do not affect this
        // client.
        this.config = config.makeFinal();
        // The RPC client reports back to this object as its listener.
        this.rpcClient = newDefaultRpcClient();
        this.devices = new DeviceClientList();
        this.connectionState = new ConnectionState();
        configureLogging(this.config.logLevels);
    }

    private void updateConnectionState(int newState, CaptureError reason) {
        notifyConnectionStateListener(connectionState.transitionTo(newState, reason));
    }

    /**
     * Connects to Capture.
     *
     * @param maxRetries max connection retry attempts if unable to complete connection after which
     *                   {@link #disconnect()} is called
     * @param callback   a callback method which will notify the listener
     *                   when the connection state of the CaptureClient has changed
     */
    public void connect(final int maxRetries, final ConnectionCallback callback) {
        log.fine("connect() called with: maxRetries = [" + maxRetries + "], callback = [" + callback + "]");
        // Stored before the state change so that the new callback receives CONNECTING.
        this.maxRetries = maxRetries;
        this.connectionStateListener = callback;
        updateConnectionState(ConnectionState.CONNECTING);
        connectionAttempts = 0;
        establishRpcConnection();
    }
}
