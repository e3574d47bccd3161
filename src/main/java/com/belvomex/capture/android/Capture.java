package com.belvomex.capture.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.belvomex.capture.AppKey;
import com.belvomex.capture.CaptureError;
import com.belvomex.capture.android.events.ConnectionStateEvent;
import com.belvomex.capture.client.CaptureClient;
import com.belvomex.capture.client.Configuration;
import com.belvomex.capture.client.ConnectionCallback;
import com.belvomex.capture.client.ConnectionState;
import com.belvomex.capture.client.DataEvent;
import com.belvomex.capture.client.DeviceClient;
import com.belvomex.capture.client.DeviceState;
import com.belvomex.capture.client.DeviceStateEvent;
import com.belvomex.capture.jrpc.RpcError;
import com.belvomex.tools.jewel.Jewel;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * This class is the Capture client. It handles monitoring your Activities and Applications
 * lifecycle to provide you scan events from devices while this Activity and Application is running.
 * Each device that is scanned to this Activity will be passed to you via the `DeviceStateEvent`.
 */
public final class Capture implements CaptureClient.Listener, ConnectionCallback {

    private static final Logger log = Logger.getLogger(Capture.class.getName());
    private static final EventBus bus = new EventBus();

    private static final CaptureActivityLifecycleCallbacks activityLifecycleCallbacks =
            new CaptureActivityLifecycleCallbacks() {
        // Foreground starts the service and connects; background only disconnects, leaving the
        // service running.
        @Override protected void onVisibilityChanged(Context context, AppVisibility visibility) {
            switch (visibility) {
                case FOREGROUND:
                    CaptureService.start(context);
                    // Assumes init has already set sInstance; these callbacks are registered only
                    // from init, after the instance exists.
                    sInstance.connect(context);
                    break;
                case BACKGROUND:
                    sInstance.disconnect();
                    break;
            }
            log.info("Visibility changed: " + visibility);
        }

        @Override public void onActivityResumed(Activity activity) {
            log.fine("onActivityResumed() called with: activity = [" + activity + "]");
            try {
                // Activities without any subscriber method make EventBus throw, so that case is
                // logged and ignored.
                bus.register(activity);
            } catch (EventBusException ex) {
                log.warning(String.format(
                        "Activity {%s} not registered for events, because it does not subscribe to any",
                        activity.getClass().getName()));
            }
        }

        @Override public void onActivityPaused(Activity activity) {
            log.fine("onActivityPaused() called with: activity = [" + activity + "]");
            // Paired with the register in onActivityResumed so paused activities receive no
            // events.
            bus.unregister(activity);
        }
    };

    private final CaptureClient client;
    private volatile boolean companionIsInstalled = false;

    private static final int TEN_MINUTES_MILLIS = 10 * 60 * 1000;
    private static final int MAX_RETRIES = 10;

    private long restartedAt = 0L;
    private DeviceClient device;
    private static Capture sInstance;

    public static class Builder {

        private final Context ctx;
        private AppKey appKey;
        private int logLevel;

        public Builder(Context ctx) {
            this.ctx = ctx;
        }

        public Builder appKey(AppKey appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder enableLogging(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder enableLogging(boolean enableLogging) {
            return enableLogging ? enableLogging(Log.VERBOSE) : this;
        }

        public CaptureClient build() {
            // A second build returns the existing client, ignoring this builder's key and log
            // level.
            if (sInstance != null) {
                // Capture already initialized
                return sInstance.getClient();
            }

            final Configuration configuration = new Configuration();
            if (appKey == null) {
                // read app info from manifest
                final ManifestMetadata manifestMetadata = new ManifestMetadata(ctx);
                final String appId = manifestMetadata.getPackageName();
                // Missing manifest entries default to empty strings rather than failing.
                final String appKeyString = manifestMetadata.getString("com.belvomex.capture.APP_KEY", "");
                final String developerId = manifestMetadata.getString("com.belvomex.capture.DEVELOPER_ID", "");
                final String appOrigin = String.format("android:%s", appId);
                appKey = new AppKey(appKeyString, appOrigin, developerId);
            }
            configuration.appKey(appKey);

            Map<String, Integer> tagLogMap = new HashMap<>();
            tagLogMap.put("com.belvomex.capture", logLevel);

            // initialize jewel logs because al logs in this library
            // are submit to com.belvomex.capture
            Jewel.install(tagLogMap);
            // Logging is installed first and then removed when the level is zero or negative,
            // which is the default if enableLogging is never called.
            if (logLevel <= 0) {
                Jewel.uninstall(); // disable log
            }

            return Capture.init(ctx, configuration);
        }
    }

    public static Builder builder(Context ctx) {
        return new Builder(ctx);
    }

    /**
     * Returns the Capture client, creating it with a default configuration if needed.
     *
     * @return Capture Client instance representing capture core.
     */
    public static CaptureClient get() {
        // Does not register lifecycle callbacks, so the caller must connect and subscribe on its
        // own.
        if (sInstance == null) {
            sInstance = newDefaultInstance(new Configuration());
        }
        return sInstance.getClient();
    }

    /**
     * This method will initialize the Capture client and register for the Application's
     * Activity lifecycle, so the client connects to Capture Android Service when the
     * Application comes to the foreground and disconnects when it goes to the background.
     * If you wish to not have your activities registered for events automatically,
     * you should call `get` instead
     *
     * @return Capture Client instance representing capture core.
     */
    public static CaptureClient init(Context context, @NonNull Configuration configuration) {
        // Activity contexts are refused because lifecycle callbacks must be registered on the
        // Application.
        if (!(context instanceof Application)) {
            throw new IllegalArgumentException(
                    "`Capture.init()` requires the application context" +
                    "as a parameter. If you would not like Capture to automatically register and " +
                    "unregister your activities for Capture events, please use `Capture.get()` instead.");
        }
        // Callbacks are registered only on first initialization, so repeated calls never add a
        // duplicate registration.
        if (sInstance == null) {
            sInstance = newDefaultInstance(configuration);
            Application application = (Application) context;
            application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
        return sInstance.getClient();
    }

    public static void installCompanion(Context context) {
        CaptureService.install(context);
    }

    private static Capture newDefaultInstance(
            @NonNull Configuration configuration) {
        CaptureClient client = new CaptureClient(configuration);
        return new Capture(client);
    }

    public static boolean notRestartedRecently() {
        // Requires an existing instance; before restart has ever run restartedAt is 0, so this
        // returns true.
        return System.currentTimeMillis() - sInstance.restartedAt > TEN_MINUTES_MILLIS;
    }

    public static void register(Object object) {
        bus.register(object);
    }

    public static void restart(Context context) {
        // Stamped before reconnecting so notRestartedRecently reports false for the next ten
        // minutes.
        sInstance.restartedAt = System.currentTimeMillis();
        sInstance.disconnect();
        sInstance.connect(context);
    }

    public static void unregister(Object object) {
        bus.unregister(object);
    }

    private Capture(CaptureClient client) {
        this.client = client;
        this.client.setListener(this);
    }

    private void connect(Context context) {
        // Recorded so onConnectionStateChanged can tell a missing service apart from other
        // connection failures.
        companionIsInstalled = CaptureService.isInstalled(context);
        if (companionIsInstalled) {
            CaptureService.start(context);
            // Retries are used only when the companion service is installed; otherwise a single
            // attempt is made.
            client.connect(MAX_RETRIES, this);
        } else {
            client.connect(this);
        }
    }

    private void disconnect() {
        client.disconnect();
    }

    private CaptureClient getClient() {
        return client;
    }

    @Override
    public void onError(CaptureError error) {
        log.fine("onError() called with: error = [" + error + "]");
    }

    @Override
    public void onData(DataEvent dataEvent) {
        bus.post(dataEvent);
    }

    @Override
    public void onDeviceStateEvent(DeviceStateEvent deviceStateEvent) {
        // state 2: device connected
        if (device == null && deviceStateEvent.getState().intValue() == DeviceState.AVAILABLE) {
            // get the reference for the first device connected
            device = deviceStateEvent.getDevice();
            device.open();
        }
        // valid state events are those coming from the connected device
        if (device != null &&
                deviceStateEvent.isFrom(device)) {
            // once a device is disconnected (state 0) clear off the reference
            if (deviceStateEvent.getState().intValue() == DeviceState.GONE) {
                // Clearing the reference lets the next device that connects become the tracked
                // one.
                device = null;
            }

            // Sticky posting lets a subscriber registered later still receive the latest device
            // state.
            bus.postSticky(deviceStateEvent);
        }
    }

    @Override
    public void onConnectionStateChanged(ConnectionState connectionState) {
        log.fine("onConnectionStateChanged() called with: state = [" + connectionState + "]");
        ConnectionState state = connectionState;

        // we need to check if the error is due to the absence of the service
        // in which case we can provide a more descriptive error for this specific
        // scenario
        CaptureError connectionError = state.getError();
        if (connectionError != null) {
            // Code -32500 without the companion installed is replaced by -587 so subscribers can
            // report the missing service specifically.
            if (connectionError.getCode() == RpcError.TRANSPORT_ERROR &&
                    !companionIsInstalled) {
                state = state.copyWith(new CaptureError(-587, "Service not installed"));
            }
        }
        // Sticky, so an activity that resumes later immediately sees the current connection state.
        bus.postSticky(new ConnectionStateEvent(getClient(), state));
    }
}
