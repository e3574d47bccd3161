/*
 * Connects an activity to the Capture scanner service. init builds the service client and the
 * shared static state, and the manager then receives service events on the main thread through its
 * subscriber methods. Connection events update the shared ScannerState, device state events
 * collapse the activity's search view, and scanned data reaches the activity as a search query.
 * listDevices wraps each connected device client and requests its firmware version, friendly name
 * and battery level asynchronously. init must run before any connection event arrives or
 * listDevices is called, and registerListener and unregisterListener bracket event delivery.
 */
package app.scanner;

import android.content.Context;
import android.os.Handler;

import com.welviro.oetouch.ui.OETActivity;
import com.inlinelectric.oetouch.R;
import com.belvomex.capture.AppKey;
import com.belvomex.capture.CaptureError;
import com.belvomex.capture.Property;
import com.belvomex.capture.android.Capture;
import com.belvomex.capture.android.events.ConnectionStateEvent;
import com.belvomex.capture.client.ConnectionState;
import com.belvomex.capture.client.DataEvent;
import com.belvomex.capture.client.DeviceClient;
import com.belvomex.capture.client.DeviceState;
import com.belvomex.capture.client.DeviceStateEvent;
import com.belvomex.capture.client.callbacks.PropertyCallback;
import com.belvomex.capture.jrpc.RpcError;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScannerManager {

    /**
     * Created on the constructing thread, so property callbacks are posted back to that thread's
     * looper.
     */
    private Handler handler;
    private OETActivity activity;
    /**
     * Static and replaced by every init call, so all managers share one state object.
     */
    private static ScannerState state;

    /**
     * One instance handles a single response for any of the three requested properties, chosen by
     * property id.
     */
    private static class FirmwareVersionCallback implements PropertyCallback {

        private final Handler handler;
        private final ReadyCallback callback;
        private final ScannerDevice device;

        public FirmwareVersionCallback(ScannerDevice device, Handler handler, ReadyCallback callback) {
            this.handler = handler;
            this.callback = callback;
            this.device = device;
        }


        @Override
        public void onComplete(@Nullable CaptureError captureError, @Nullable Property property) {
            // A null property gives no way to tell which field it answers, so it neither updates
            // the device nor notifies the callback.
            if (property == null) return;
            switch (property.getId()) {
                case Property.DEVICE_FIRMWARE_VERSION:
                    // On error each field is reset to its unset value, null or 0, so the device
                    // does not keep a value from a failed read.
                    if (captureError == null) {
                        device.setFirmwareVersion(property.getVersion().toString());
                    } else {
                        device.setFirmwareVersion(null);
                    }
                    break;
                case Property.DEVICE_FRIENDLY_NAME:
                    if (captureError == null) {
                        device.setName(property.getString());
                    } else {
                        device.setName(null);
                    }
                    break;
                case Property.DEVICE_BATTERY_LEVEL:
                    if (captureError == null) {
                        device.setBatteryLevel(property.getInt());
                    } else {
                        device.setBatteryLevel(0);
                    }
                    break;
            }

            // Notify the caller on the handler's thread as soon as a property arrives.
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onReady();
                    }
                });
            }
        }
    }

    public static class ScannerState {
        private CaptureError lastError;
        private boolean retryPending;
        private boolean connected;

        public CaptureError getLastError() {
            return lastError;
        }

        public boolean isRetryPending() {
            return retryPending;
        }

        public boolean isConnected() {
            return connected;
        }
    }

    public interface ReadyCallback {
        void onReady();
    }

    public ScannerManager(OETActivity activity) {
        this.activity = activity;
        handler = new Handler();
    }

    private void checkInitialized() {
        if (state == null) {
            throw new IllegalArgumentException("ScannerManager has not been initialized");
        }
    }

    /**
     * Must be called before the first connection event, since onCaptureServiceStateChange throws
     * while state is null.
     */
    public static void init(Context ctx) {
        state = new ScannerState();
        String socketKey = ctx.getResources().getString(R.string.socket_mobile_key);
        String identifier = String.format("android:%s", ctx.getPackageName());
        String registrationID = "YOUR-CAPTURE-DEVELOPER-ID";
        AppKey appKey = new AppKey(socketKey, identifier, registrationID);
        Capture.Builder builder = Capture.builder(ctx).appKey(appKey).enableLogging(false);
        builder.build();
    }


    /**
     * Returns the list at once with fields still unset, or an empty list when not connected. Each
     * device gets three property requests, so the callback may run up to three times per device as
     * responses arrive. Reads the static state, so init must have run.
     */
    public List<ScannerDevice> listDevices(ReadyCallback callback) {
        List<ScannerDevice> devices = new ArrayList<>();
        if (state.isConnected()) {
            for (DeviceClient client : Capture.get().getDevices()) {
                ScannerDevice device = new ScannerDevice(client);
                devices.add(device);
                client.getFirmwareVersion(new FirmwareVersionCallback(device, handler, callback));
                client.getFriendlyName(new FirmwareVersionCallback(device, handler, callback));
                client.getBatteryLevel(new FirmwareVersionCallback(device, handler, callback));
            }
        }
        return devices;
    }

    public ScannerState getState() {
        return state;
    }

    public void installCompanionApp() {
        Capture.installCompanion(activity);
    }

    public void unregisterListener() {
        Capture.unregister(this);
    }

    public void registerListener() {
        Capture.register(this);
    }

    /**
     * The scanned data is read as a string and handed to the activity's search query.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCaptureData(DataEvent data) {
        activity.onSearchQuery(data.getData().getString());
    }

    /**
     * Sticky, so the latest device state is delivered again as soon as the manager registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCaptureDeviceStateChange(DeviceStateEvent deviceState) {
        // States GONE and READY both collapse the search view.
        switch (deviceState.getState().intValue()) {
            case DeviceState.GONE: {
                activity.onSearchCollapsed();
                break;
            }
            case DeviceState.READY: {
                activity.onSearchCollapsed();
                break;
            }
            default: {
                break;
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCaptureServiceStateChange(ConnectionStateEvent capture) {
        checkInitialized();
        ConnectionState connectionState = capture.getState();
        // Error codes are handled first. A transport error triggers a service restart unless one
        // happened recently, and that path returns before the connection-state switch runs.
        if (connectionState.hasError()) {
            switch (connectionState.getError().getCode()) {
                case RpcError.TRANSPORT_ERROR: {
                    if (Capture.notRestartedRecently()) {
                        Capture.restart(activity.getApplicationContext());
                        return;
                    }
                    state.lastError = connectionState.getError();
                    break;
                }
                // This code is not stored as lastError; it sets retryPending instead, which the
                // next CONNECTED or READY event clears.
                case -587: {
                    state.retryPending = true;
                    state.lastError = null;
                    break;
                }
                default:
                    state.lastError = connectionState.getError();
                    break;
            }
        }

        // Any state other than DISCONNECTED, CONNECTED or READY leaves the connected flag unchanged.
        switch (connectionState.intValue()) {
            // A connected state clears any error recorded just above, so an event carrying both an
            // error and READY ends with lastError null.
            case ConnectionState.CONNECTED:
            case ConnectionState.READY: {
                state.connected = true;
                state.retryPending = false;
                state.lastError = null;
                break;
            }
            case ConnectionState.DISCONNECTED: {
                state.connected = false;
                break;
            }
        }

    }
}
