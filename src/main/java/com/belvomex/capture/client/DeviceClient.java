package com.belvomex.capture.client;

import com.belvomex.capture.CaptureError;
import com.belvomex.capture.Event;
import com.belvomex.capture.Notifications;
import com.belvomex.capture.Property;
import com.belvomex.capture.Trigger;
import com.belvomex.capture.client.callbacks.PropertyCallback;
import com.belvomex.capture.jrpc.RpcRequest;
import com.belvomex.capture.jrpc.RpcResponse;
import com.belvomex.capture.rpc.RpcClient;
import com.belvomex.capture.types.DataSource;
import com.belvomex.capture.types.DecodedData;
import com.belvomex.capture.types.Device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class representing a device connected to Capture with the ability for us to subscribe
 * to data and receive notifications of new data and state changes.
 * <p>
 * Devices must be opened in order to subscribe to events and use their features.
 * While open, we can communicate with the device by getting and setting device properties.
 * <p>
 * The {@link DeviceClient} will notify us of state changes
 * via the provided {@link DeviceClient.StateListener}.
 * It will also notify us of new data if we've subscribed an {@link EventListener}.
 */
@SuppressWarnings("UnusedDeclaration")
public final class DeviceClient {

    private static final Logger log = Logger.getLogger(DeviceClient.class.getName());
    /**
     * Ownership value that means not owned. A device with a nonzero handle and any other ownership
     * value is READY.
     */
    private static final String OWNERSHIP_NULL_GUID = "00000000-0000-0000-0000-000000000000";

    /**
     * A placeholder {@link DeviceClient} returned when no matching device is known.
     */
    public static final DeviceClient NONE = new DeviceClient(Device.NONE, null, null, true);

    /**
     * Null only for NONE.
     */
    private final RpcClient client;
    private final Device device;
    /**
     * Listeners are keyed by event id (5, 6, 7, 8) and kept in subscription order. Subscribing the
     * same listener twice delivers each event to it twice.
     */
    private final Map<Integer, List<EventListener>> eventListenerMap;
    private final StateListener listener;

    /**
     * Used where the caller gets no result back.
     */
    private final PropertyCallback ignoreResult = new PropertyCallback() {

        @Override
        public void onComplete(@Nullable CaptureError error, @Nullable Property property) {
        }

    };

    @SuppressWarnings({"VolatileArrayField", "FieldCanBeLocal"})
    private volatile String ownershipGuid = OWNERSHIP_NULL_GUID;
    private volatile int handle = 0;
    private volatile boolean gone = false;

    public DeviceClient(Device device, RpcClient client, StateListener listener) {
        this(device, client, listener, false);
    }

    private DeviceClient(Device device, RpcClient client, StateListener listener, boolean gone) {
        // NONE is built with gone true, so every property call on it returns before touching its
        // null client.
        this.gone = gone;
        this.device = device;
        this.client = client;
        this.listener = listener;
        this.eventListenerMap = new HashMap<Integer, List<EventListener>>();
        // Reports the initial state at once: AVAILABLE for a new device. NONE has no listener and
        // reports nothing.
        notifyConnectionStateChanged();
    }

    private void addListener(int event, EventListener l) {
        List<EventListener> e = eventListenerMap.get(event);
        if (e == null) {
            e = new ArrayList<EventListener>(2);
            eventListenerMap.put(event, e);
        }
        e.add(l);
    }

    private DeviceState getDeviceState() {
        int newState;

        // Precedence is gone, then no handle, then ownership. Handle 5 with the sentinel ownership
        // gives OPEN, handle 5 with any other value gives READY, and handle 0 gives AVAILABLE
        // whatever the ownership.
        if (gone) {
            newState = DeviceState.GONE;
        } else if (handle == 0) {
            newState = DeviceState.AVAILABLE;
        } else if (!OWNERSHIP_NULL_GUID.equals(ownershipGuid)) {
            newState = DeviceState.READY;
        } else {
            newState = DeviceState.OPEN;
        }

        return new DeviceState(newState);
    }

    private void getProperty(Property property, PropertyCallback callback) {
        // Once the device is gone the request is dropped and the callback is never called.
        if (gone) {
            return;
        }
        client.getDeviceProperty(handle, property, new PropertyCallbackAdapter(callback));
    }

    private void notifyConnectionStateChanged() {
        if (listener != null) {
            listener.onDeviceStateChange(this, getDeviceState());
        }
    }

    private void setDataSourceStatus(int source, int status, PropertyCallback callback) {
        // Status 1 enables the source and 0 disables it.
        setProperty(Property.create(Property.DEVICE_DATA_SOURCE, DataSource.create(source, status)),
                callback);
    }

    private void setProperty(Property property, PropertyCallback callback) {
        if (gone) {
            return;
        }
        client.setDeviceProperty(handle, property, new PropertyCallbackAdapter(callback));
    }

    /**
     * Sends positive feedback to the device.
     * Use this function to indicate a successful data reception.
     */
    public void acceptData() {
        triggerFeedback(21);
    }

    /**
     * Closes the device connection.
     * <p>
     * Use the {@link StateListener#onDeviceStateChange(DeviceClient, DeviceState)}
     * callback to monitor the device status.
     */
    public void close() {
        // The handle is reset on any response, error or not, which reports AVAILABLE. The reset is
        // ignored once the device is gone.
        client.closeDevice(handle, new RpcRequest.Callback() {
            @Override
            public void onResponse(RpcResponse res) {
                setHandle(0);
            }
        });
    }

    /**
     * Disable the specified data source.
     *
     * @param dataSource the id of the Data Source
     */
    public void disableDataSource(int dataSource, PropertyCallback callback) {
        setDataSourceStatus(dataSource, DataSource.STATUS_DISABLED, callback);
    }

    /**
     * Turns off the device's local acknowledgment.
     */
    public void disableLocalAcknowledgment(PropertyCallback callback) {
        // Two sets share one callback, which fires once after both answer. If the device is gone
        // neither set is sent and the callback never fires.
        MultiSetCallback multiCallback = new MultiSetCallback(2, callback);
        Byte off = (byte) 0;
        setProperty(Property.create(Property.DEVICE_LOCAL_DECODE_ACTION, off), multiCallback);
        setProperty(Property.create(Property.DEVICE_LOCAL_ACKNOWLEDGEMENT, off), multiCallback);
    }

    /**
     * Dispatches event to subscribers
     * @param event - {@link Event}
     */
    /* package */ void dispatch(Event event) {
        log.fine("dispatch() called with: event = [" + event + "]");
        // Listeners are found by event id and cast by the same id. A ClassCastException from one
        // listener is swallowed so the rest still run.
        List<EventListener> eventListeners = eventListenerMap.get(event.id);
        if (eventListeners != null) {
            for (EventListener listener : eventListeners) {
                try {
                    switch (event.id) {
                        case Event.BATTERY_LEVEL_CHANGE:
                            ((BatteryLevelListener)listener).onBatteryLevelChanged(event.getInt());
                            break;
                        case Event.DATA_DECODED:
                            ((DataListener) listener).onData(event.getDecodedData());
                            break;
                        case Event.POWER_STATE:
                            ((PowerStateListener) listener).onPowerStateChanged(event.getInt());
                            break;
                        case Event.BUTTON:
                            ((ButtonStateListener) listener).onButton(event.getByte());
                            break;
                        default:
                            break;
                    }
                } catch (ClassCastException e) {}
            }
        }
    }

    /**
     * Enable the specified data source.
     *
     * @param dataSource the id of the Data Source
     */
    public void enableDataSource(int dataSource, PropertyCallback callback) {
        setDataSourceStatus(dataSource, DataSource.STATUS_ENABLED, callback);
    }

    /**
     * Turns on the device's local acknowledgment.
     */
    public void enableLocalAcknowledgment(final PropertyCallback callback) {
        // As in disableLocalAcknowledgment, one callback covers both sets.
        final MultiSetCallback multiCallback = new MultiSetCallback(2, callback);

        setProperty(Property.create(Property.DEVICE_LOCAL_DECODE_ACTION, Byte.valueOf((byte) 7)), multiCallback);
        setProperty(Property.create(Property.DEVICE_LOCAL_ACKNOWLEDGEMENT, Byte.valueOf((byte) 1)), multiCallback);
    }

    /**
     * Use this method to query the status of a Data Source.
     * @param source the id of the Data Source
     */
    public void getDataSourceStatus(int source, PropertyCallback callback) {
        getProperty(Property.create(Property.DEVICE_DATA_SOURCE, DataSource.create(source)),
                callback);
    }

    /**
     * The device's unique guid
     * @return the guid of the device
     */
    public String getDeviceGuid() {
        return device.guid;
    }

    /**
     * Retrieve the device firmware version.
     *
     * @param callback Callback method to receive the firmware version
     */
    public void getFirmwareVersion(PropertyCallback callback) {
        getProperty(Property.create(Property.DEVICE_FIRMWARE_VERSION), callback);
    }

    /**
     * Retrieve the device friendly name.
     *
     * @param callback Callback method to receive the friendly name
     */
    public void getFriendlyName(PropertyCallback callback) {
        getProperty(Property.create(Property.DEVICE_FRIENDLY_NAME), callback);
    }

    /**
     * Retrieve the device battery level.
     *
     * @param callback Callback method to receive the battery level
     */
    public void getBatteryLevel(PropertyCallback callback) {
        getProperty(Property.create(Property.DEVICE_BATTERY_LEVEL), callback);
    }

    /**
     * The handle for the device or 0 if unopened
     * @return int handle
     */
    /* package */ int getHandle() {
        // 0 until open succeeds, and 0 again after close or gone.
        return handle;
    }

    /**
     * Marks the device as gone and notifies the state listener.
     */
    /* package */ void gone() {
        // Handle and ownership are cleared before the flag so the state reads GONE. The flag makes
        // this final: setHandle and updateOwnership return early afterwards.
        ownershipGuid = OWNERSHIP_NULL_GUID;
        handle = 0;
        gone = true;
        notifyConnectionStateChanged();
    }

    public void open() {
        // The handle is set only from a response with a result. A response without one leaves the
        // device unopened and reports nothing.
        client.openDevice(getDeviceGuid(), new RpcRequest.Callback() {
            @Override
            public void onResponse(RpcResponse res) {
                try {
                    final JSONObject result = res.getResult();
                    if (result != null) {
                        setHandle(result.getInt("handle"));
                    }
                } catch (JSONException e) {
                    // A JSONException escapes the callback as itself, unwrapped.
                    throw this.<RuntimeException>rethrowUnchecked(e);
                }
            }

            // rethrows a checked exception without wrapping it
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
                // T is inferred as RuntimeException at the call, so the compiler accepts throwing
                // a checked exception here.
                throw (T) thrown;
            }
        });
    }

    /**
     * Sends negative feedback to the device.
     * Use this function to indicate a bad data reception.
     */
    public void rejectData() {
        triggerFeedback(42);
    }

    public void sendSpecificCommand(byte[] command, PropertyCallback callback) {
        setProperty(Property.create(Property.DEVICE_SPECIFIC, command), callback);
    }

    /**
     * Set the handle for a device after it has been opened
     * @param handle the handle assigned by Capture, or 0 once closed
     */
    /* package */ void setHandle(int handle) {
        // Ignored once the device is gone. Every call reports the state, even when the handle is
        // unchanged.
        if (gone) {
            return;
        }
        this.handle = handle;
        notifyConnectionStateChanged();
    }

    public void subscribe(EventListener listener) {
        // Each interface the listener implements registers it under that event id and adds its
        // bits. DataListener adds no bit, so a listener that is only a DataListener is registered
        // locally and no property is sent.
        int mask = 0;

        if (listener instanceof BatteryLevelListener) {
            addListener(Event.BATTERY_LEVEL_CHANGE, listener);
            mask |= Notifications.BATTERY_LEVEL;
        }
        if (listener instanceof DataListener) {
            addListener(Event.DATA_DECODED, listener);
        }
        if (listener instanceof PowerStateListener) {
            addListener(Event.POWER_STATE, listener);
            mask |= Notifications.POWER_STATE;
        }
        // Button events need both PowerButtonListener and TriggerButtonListener, and they add
        // 1|2|4|8 = 15.
        if (listener instanceof PowerButtonListener &&
            listener instanceof TriggerButtonListener)
        {
            addListener(Event.BUTTON, listener);
            mask |= Notifications.POWER_BUTTON_PRESS | Notifications.POWER_BUTTON_RELEASE
                    | Notifications.TRIGGER_BUTTON_PRESS | Notifications.TRIGGER_BUTTON_RELEASE;
        }

        if (mask == 0) {
            return;
        }

        // An OmniListener gives 32 | 16 | 15 = 63. The result is ignored, so the listener stays
        // registered whatever the device answers.
        setProperty(Property.create(Property.DEVICE_NOTIFICATIONS, Integer.valueOf(mask)), ignoreResult);
    }

    public void trigger(final PropertyCallback callback) {
        setProperty(Property.create(Property.DEVICE_TRIGGER, Byte.valueOf(Trigger.START)),
                 callback);
    }

    public void triggerFeedback(int type) {
        // acceptData passes 21 and rejectData passes 42. The result is ignored.
        setProperty(Property.create(Property.DEVICE_DATA_CONFIRMATION, Integer.valueOf(type)), ignoreResult);
    }

    /**
     * Update ownership for a client and notify state change
     * @param ownership - guid of ownership
     */
    /* package */ void updateOwnership(String ownership) {
        // Ignored once the device is gone. Any value but the sentinel makes an open device READY.
        if (gone) {
            return;
        }
        this.ownershipGuid = ownership;
        notifyConnectionStateChanged();
    }

    /* package */ interface EventListener {
    }

    /* package */ interface StateListener {
        void onDeviceStateChange(DeviceClient device, DeviceState state);
    }

    /**
     * Any class which identifies as a DataListener can receive data callbacks once
     * it is successfully subscribed to.
     */
    @SuppressWarnings("UnusedDeclaration")
    public interface DataListener extends DeviceClient.EventListener {

        /**
         * Handles data sent through decoded data events.
         *
         * @param decodedData the decoded data which has been sent through a subscribed device
         */
        void onData(DecodedData decodedData);

    }

    /**
     * Any class which identifies as a BatteryLevelListener can receive battery level callbacks once
     * it is successfully subscribed to.
     */
    public interface BatteryLevelListener extends EventListener {

        /**
         * Handles battery level events
         *
         * @param batteryLevel an integer representation of the battery level
         */
        void onBatteryLevelChanged(int batteryLevel);
    }

    /**
     * Any class which identifies as a PowerStateListener can receive powerstate callbacks once
     * it is successfully subscribed to.
     */
    public interface PowerStateListener extends EventListener {

        /**
         * Handles power state events
         *
         * @param powerState an integer representation of the power state
         */
        void onPowerStateChanged(int powerState);
    }

    /**
     * Any class which identifies as a ButtonStateListener can receive button state callbacks once
     * it is successfully subscribed to. Then you may use the class
     * {@link ButtonListener} to receive individual trigger and power button press and release events.
     */
    public interface ButtonStateListener extends PowerButtonListener, TriggerButtonListener {

        /**
         * Handles button state events
         *
         * @param buttonState an integer representation of the button state
         */
        void onButton(int buttonState);
    }

    /**
     * An interface to represent the trigger button
     */
    /* package */ interface TriggerButtonListener extends EventListener {
    }

    /**
     * An interface to represent the power button
     */
    public interface PowerButtonListener extends EventListener {
    }

    /**
     * Abstract class to represent the trigger and power button.
     * Implement this class along with one or more of the other Listener interfaces such as
     * {@link BatteryLevelListener}
     * and pass the resulting object into the {@link DeviceClient#subscribe(EventListener)} method.
     * Your class will receive trigger and power button callbacks once it is successfully subscribed to.
     */
    public static abstract class ButtonListener implements ButtonStateListener {

        /**
         * Stores the last send status of the buttons so we know what happened when we get a button
         * update event.
         */
        private int lastButtonState;

        @Override
        public void onButton(int buttonState) {
            // lastButtonState starts at 0. The sign of the change gives the direction and its bits
            // give the button. From 0 to 1, btn is 1, giving DOWN and TRIGGER. From 8 to 0, btn is
            // -8, giving UP; -8 & 7 is 0 and -8 & 8 is 8, so POWER.
            int btn = buttonState - lastButtonState;
            int dir = (btn > 0) ? ButtonEvent.DOWN : ButtonEvent.UP;

            // When both buttons change in one update, only the trigger is reported.
            if ((btn & 7) != 0) {
                onButtonEvent(new ButtonEvent(ButtonEvent.TRIGGER, dir));
            } else if ((btn & 8) != 0) {
                onButtonEvent(new ButtonEvent(ButtonEvent.POWER, dir));
            }

            // Stored even when no event fires, so the next difference is taken from this state.
            lastButtonState = buttonState;
        }

        /**
         * Implementation for button event callback.
         *
         * @param buttonEvent the event
         */
        protected abstract void onButtonEvent(ButtonEvent buttonEvent);
    }

    /**
     * A class to provide the button and direction information derived
     * from the pressed/released action.
     * <p>
     * The button id will be POWER or TRIGGER and the direction will indicate whether the
     * button was pressed down (DOWN) or released (UP).
     * <p>
     * This structure can be used when handling events with a
     * {@link ButtonListener}.
     */
    public static final class ButtonEvent {

        /**
         * These codes are only compared and printed here. They are not the raw button bits.
         */
        public static final int POWER = 2;
        public static final int TRIGGER = 1;

        public static final int DOWN = 2;
        public static final int UP = 1;

        private final int button;
        private final int direction;

        /* package */ ButtonEvent(int button, int direction) {
            this.button = button;
            this.direction = direction;
        }

        private String getButtonString() {
            if (button == TRIGGER) {
                return "TRIGGER";
            } else if (button == POWER) {
                return "POWER";
            } else {
                return "UNKNOWN";
            }
        }

        private String getDirectionString() {
            if (direction == UP) {
                return "UP";
            } else if (direction == DOWN) {
                return "DOWN";
            } else {
                return "UNKNOWN";
            }
        }

        @Override
        public String toString() {
            return "ButtonEvent{" +
                    "button=" + getButtonString() +
                    ", direction=" + getDirectionString() +
                    '}';
        }
    }

    /**
     * A listener combining button, battery level, data and power state callbacks.
     */
    public abstract static class OmniListener extends DeviceClient.ButtonListener
                                           implements DeviceClient.BatteryLevelListener,
                                                      DeviceClient.DataListener,
                                                      DeviceClient.PowerStateListener
    {}

}
