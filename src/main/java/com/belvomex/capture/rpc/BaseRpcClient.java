package com.belvomex.capture.rpc;

import com.belvomex.capture.AppKey;
import com.belvomex.capture.Event;
import com.belvomex.capture.Notification;
import com.belvomex.capture.Property;
import com.belvomex.capture.jrpc.RpcError;
import com.belvomex.capture.jrpc.RpcFormatter;
import com.belvomex.capture.jrpc.RpcRequest;
import com.belvomex.capture.jrpc.RpcResponse;
import com.belvomex.helpers.JsonObjectWrapper;
import com.belvomex.utils.StringUtils;

import java.util.logging.Logger;

import javax.annotation.Nonnull;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This abstract class implements the RpcClient interface and provides the implementation of an RPC
 * client. This class contains all the necessary logic to send JSON-RPC requests to the Capture
 * service over a given JSON-RPC transport and its related protocol.
 */
public abstract class BaseRpcClient implements RpcClient, RpcTransport.Listener {

    /**
     * Fixed string ids mark the connection-level requests so they can never collide with the
     * integer ids from getNextRequestId(), which start at 1.
     */
    private static final String REQID_OPEN = "transport-open";
    private static final String REQID_CLOSE = "transport-close";
    private static final String REQID_WAIT = "transport-wait";

    private static final Logger log = Logger.getLogger(BaseRpcClient.class.getName());
    private final RpcClient.Listener listener;
    private final RpcFormatter formatter;
    private final RpcTransport transport;
    /**
     * handle is the value returned by openclient; clientHandle copies it once the open response is
     * handled, and a nonzero clientHandle is what isConnected() checks.
     */
    private int handle;
    private int clientHandle;
    /**
     * Only ever incremented, never reset, so ids stay unique for the life of this client,
     * including across disconnect and connect.
     */
    private int requestCounter;

    protected BaseRpcClient(RpcTransport transport,
                            RpcFormatter formatter,
                            RpcClient.Listener listener) {
        this.listener = listener;
        this.transport = transport;
        this.formatter = formatter;
    }

    /**
     * Delivers an onConnectionFailure() event to the client listener.
     */
    private void connectionFailure(RpcError error) {
        listener.onConnectionFailure(error);
    }

    private String createPropertyRequest(String methodName,
                                         int requestId,
                                         int handle,
                                         Property property) {
        // A JSONException from put is ignored, so on failure the request goes out with whatever
        // params were added before it.
        JSONObject params = new JSONObject();
        try {
            params.put("handle", handle);
            params.put("property", property.toJsonObject());
        } catch (JSONException ignored) {
        }
        RpcRequest request = new RpcRequest.Builder()
            .setId(requestId)
            .setMethod(methodName)
            .setParams(new JsonObjectWrapper(params)).build();
        return this.formatter.renderRpcRequest(request);
    }

    /**
     * This utility method generates a unique identifier to be used as request id in the RPC
     * request.
     *
     * @return the JSON-RPC request id to be used in the request Strings.
     */
    private int getNextRequestId() {
        // Pre-increment, so the first id handed out is 1 and 0 is never used. Not synchronized:
        // concurrent callers can get the same id.
        return ++this.requestCounter;
    }

    /**
     * Resets the client handle, unsubscribes from the transport and delivers an onDisconnected()
     * event to the client listener.
     */
    private void onTransportClosed() {
        log.fine("onTransportClosed() called");
        // Clearing the handle first makes isConnected() false before the listener hears
        // onDisconnected().
        this.clientHandle = 0;
        transport.unsubscribe();
        listener.onDisconnected();
    }

    /**
     * Adapts a request callback to the transport: a raw response is parsed before delivery, and a
     * transport failure becomes an RpcResponse carrying error -32500, so the caller always gets
     * exactly one onResponse().
     */
    private RpcTransport.Callback wrap(final RpcRequest.Callback c) {
        return new RpcTransport.Callback() {
            @Override
            public void onResponse(String responseStr) {
                RpcResponse response = formatter.parseRpcResponse(responseStr);
                log.finer(response.toJsonString());
                c.onResponse(response);
            }

            @Override
            public void onError() {
                RpcError error = new RpcError(RpcError.TRANSPORT_ERROR);
                c.onResponse(new RpcResponse.Builder().setError(error).build());
            }
        };
    }

    /**
     * Closes the device for the given handle. The response callback will be called with success if
     * the device was found and sucessfully closed.
     *
     * @param deviceHandle the device handle for the device that the caller wishes to close
     * @param callback     the callback that will be invoked when success or failure is determined
     */
    @Override
    public void closeDevice(int deviceHandle, RpcRequest.Callback callback) {
        log.fine("closeDevice() called with: "
            + "handle = [" + deviceHandle + "], callback = [" + callback + "]");
        JSONObject params = new JSONObject();
        try {
            params.put("handle", deviceHandle);
        } catch (JSONException ignored) {
        }
        RpcRequest request = new RpcRequest.Builder()
            .setId(getNextRequestId())
            .setMethod("close")
            .setParams(new JsonObjectWrapper(params)).build();
        String requestStr = formatter.renderRpcRequest(request);

        transport.send(requestStr, wrap(callback));
    }

    /**
     * Opens the Capture service channel and should be called before making any other RPC client
     * calls.
     *
     * @param appKey the identifier for the client app connecting to the Capture service
     * @throws IllegalArgumentException if the appKey is incomplete
     */
    @Override
    public void connect(AppKey appKey) {
        log.fine("connect() called with: appKey = [" + appKey + "]");

        if (appKey.isIncomplete()) {
            log.severe("\ufffd\ufffd\ufffd\ufffd\n****************************************************************************\n******************       __  ____             __    __    ******************\n******************      / / / / /_     ____  / /_  / /    ******************\n******************     / / / / __ \\   / __ \\/ __ \\/ /     ******************\n******************    / /_/ / / / /  / /_/ / / / /_/      ******************\n******************    \\____/_/ /_/   \\____/_/ /_(_)       ******************\n****************************************************************************\n*                                                                          *\n* Action required!                                                         *\n*                                                                          *\n* The Capture client needs a valid appkey to connect to the service.       *\n* Please visit https://developer.example/appkey to generate an appkey     *\n* for your app.                                                            *\n*                                                                          *\n*                              End of message                              *\n****************************************************************************");
            throw new IllegalArgumentException("Missing appkey");
        }
        RpcRequest request = new RpcRequest.Builder()
            .setMethod("openclient")
            .setId(REQID_OPEN)
            .setParams(appKey).build();
        String requestStr = this.formatter.renderRpcRequest(request);

        this.transport.send(requestStr, new RpcTransport.Callback() {
            @Override
            @SneakyThrows
            public void onResponse(@Nonnull String responseMessage) {
                RpcResponse response = formatter.parseRpcResponse(responseMessage);
                // A null response or one whose id is not REQID_OPEN is ignored.
                if (response != null && REQID_OPEN.equals(response.getId())) {
                    log.fine(String.format("Received %s response",
                        REQID_OPEN.toUpperCase()));
                    JSONObject result = response.getResult();
                    if (response.getResult() != null) {
                        // optInt yields 0 when "handle" is absent, and 0 is the value
                        // isConnected() treats as not connected.
                        handle = result.optInt("handle");
                        RpcRequest request =
                            new RpcRequest.Builder().setId(REQID_WAIT).setMethod("waitforcaptureevent")
                                .setParams(new JsonObjectWrapper(
                                    new JSONObject(
                                        "{\"handle\":" + handle + "}"))).build();
                        String requestStr = formatter.renderRpcRequest(request);
                        // Notifications only start once the service has returned a handle; the
                        // wait request names that handle and the transport reports each
                        // notification to transportReceivedNotification().
                        transport.subscribe(requestStr, BaseRpcClient.this);
                        clientHandle = handle;
                        listener.onConnected();
                    } else {
                        RpcError error = response.getError();
                        log.severe(StringUtils.format("Unable to open Capture client. Caused by error %d: %s",
                            error.getCode(), error.getMessage()));
                        // -93: the service rejected the appkey
                        if (error.getCode() == -93) {
                            log.severe("\ufffd\ufffd\ufffd\ufffd\n::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::\n:::::::::::::::::::::::::::::::              :::::::::::::::::::::::::::::::\n:::::::::::::::::::::::::::::::  Attention!  :::::::::::::::::::::::::::::::\n::::::::::::::::::::::::::::::: ^^^^^^^^^^^^ :::::::::::::::::::::::::::::::\n::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::\n");
                            log.severe("Please make sure the following matches your appkey from the developer portal:");
                            log.severe(StringUtils.format("%s",
                                appKey.toJsonObject().toString(2)));
                            // An appId is only flagged here when it has no ':' at all; any value
                            // with a colon passes this hint.
                            if (!appKey.getAppId().contains(":")) {
                                log.severe("Is your appId missing its platform prefix? The value should match the\npattern \"<platform>:<applicationId>\"");
                            }
                            // This exception is raised inside the transport callback, so it
                            // reaches whatever thread delivers the response, not the caller of
                            // connect(). @SneakyThrows lets the checked JSONException from
                            // toString(2) escape the same way.
                            throw new IllegalArgumentException(error.getMessage());
                        } else {
                            connectionFailure(error);
                        }
                    }
                }
            }

            @Override
            public void onError() {
                connectionFailure(new RpcError(RpcError.TRANSPORT_ERROR));
            }
        });
    }

    /**
     * Disconnects the service channel and the rpc client must still be considered available for
     * future reuse by later calling openclient. Once the disconnect is completed the
     * RpcClient.Listener.onDisconnected method must be called on the client listener.
     *
     * @see RpcClient.Listener#onDisconnected()
     */
    @Override
    @SneakyThrows
    public void disconnect() {
        log.fine("disconnect() called");

        // With no open client there is nothing to close on the service, but the listener still
        // gets onDisconnected() and the transport is unsubscribed.
        if (!isConnected()) {
            onTransportClosed();
            return;
        }

        RpcRequest request = new RpcRequest.Builder()
            .setMethod("close")
            .setId(REQID_CLOSE)
            .setParams(new JsonObjectWrapper(new JSONObject("{\"handle\":" + handle + "}"))).build();
        String requestStr = formatter.renderRpcRequest(request);

        // The client is torn down the same way on success and on transport error, so
        // onDisconnected() is always delivered; the content of the close response is not checked.
        this.transport.send(requestStr, new RpcTransport.Callback() {
            @Override
            public void onResponse(@Nonnull String responseStr) {
                onTransportClosed();
            }

            @Override
            public void onError() {
                onTransportClosed();
            }
        });
    }

    /**
     * Retreives the value for property for the device associated with the active client.
     *
     * @param property     The {@link Property} to get the value for
     * @param responseTask Your implementation of the response handler for the RPC request
     */
    @Override
    public void getProperty(Property property, RpcRequest.Callback responseTask) {
        log.fine("getProperty() called with: "
            + "property = [" + property + "], callback = [" + responseTask + "]");
        // Uses the handle of the client itself rather than a device handle; before a successful
        // connect this is 0.
        getDeviceProperty(this.clientHandle, property, responseTask);
    }

    /**
     * Checks to see if a transport channel has been opened yet.
     *
     * @return Returns true if connect() was successful previously, otherwise false.
     */
    @Override
    public boolean isConnected() {
        return 0 != this.clientHandle;
    }

    /**
     * Retrieves the value for property for the device associated with the input handle.
     *
     * @param property     The {@link Property} to get the value for
     * @param responseTask Your implementation of the response handler for the RPC request
     */
    @Override
    public void getDeviceProperty(int deviceHandle,
                                  Property property,
                                  RpcRequest.Callback responseTask) {
        log.fine("getDeviceProperty() called with: "
            + "handle = [" + deviceHandle + "], property = [" + property + "], "
            + "callback = [" + responseTask + "]");
        String request = createPropertyRequest("getproperty",
            getNextRequestId(), deviceHandle, property);

        transport.send(request, wrap(responseTask));
    }

    /**
     * Opens the device with the given guid.
     *
     * @param deviceGuid   the device guid string
     * @param responseTask the callback that will be invoked with the response to the request
     */
    @Override
    public void openDevice(String deviceGuid, RpcRequest.Callback responseTask) {
        log.fine("openDevice() called with: "
            + "guid = [" + deviceGuid + "], callback = [" + responseTask + "]");
        JSONObject params = new JSONObject();
        try {
            // A device is opened under the current client handle, so this must follow a successful
            // connect().
            params.put("handle", this.clientHandle);
            params.put("guid", deviceGuid);
        } catch (JSONException ignored) {
        }
        RpcRequest request = new RpcRequest.Builder()
            .setId(getNextRequestId())
            .setMethod("opendevice")
            .setParams(new JsonObjectWrapper(params)).build();
        String requestStr = this.formatter.renderRpcRequest(request);

        this.transport.send(requestStr, wrap(responseTask));
    }

    /**
     * Sets the value for property for the device associated with the input handle.
     *
     * @param deviceHandle The device handle representing the device as previously returned by
     *                     openDevice()
     * @param property     The {@link Property} to set the value for
     * @param responseTask Your implementation of the response handler for the RPC request
     */
    @Override
    public void setDeviceProperty(int deviceHandle,
                                  Property property,
                                  RpcRequest.Callback responseTask) {
        log.fine("setDeviceProperty() called with: "
            + "handle = [" + deviceHandle + "], property = [" + property + "], "
            + "callback = [" + responseTask + "]");
        String request = createPropertyRequest("setproperty",
            getNextRequestId(), deviceHandle, property);

        transport.send(request, wrap(responseTask));
    }

    /**
     * Sets the value for property for the device associated with the active client.
     *
     * @param property     The {@link Property} to set the value for
     * @param responseTask Your implementation of the response handler for the RPC request
     */
    @Override
    public void setProperty(Property property, RpcRequest.Callback responseTask) {
        log.fine("setProperty() called with: "
            + "property = [" + property + "], callback = [" + responseTask + "]");
        setDeviceProperty(this.clientHandle, property, responseTask);
    }

    /**
     * This method is invoked when there was an unexpected error.
     */
    @Override
    public void transportConnectionFailure() {
        log.fine("transportConnectionFailure() called");

        // -32500 is the same code used for transport errors in wrap() and connect(), so listeners
        // see one code for every transport-level failure.
        connectionFailure(new RpcError(RpcError.TRANSPORT_ERROR));
    }

    /**
     * This method is invoked by the transport channel to deliver notification messages.
     *
     * @param notificationMessage the string contained in the notification message
     */
    @Override
    @SneakyThrows
    public void transportReceivedNotification(String notificationMessage) {
        log.finest("transportReceivedNotification() called with: "
            + "notificationBody = [" + notificationMessage + "]");

        // parse the message
        RpcResponse response = formatter.parseRpcResponse(notificationMessage);
        if (response == null) {
            return;
        }

        // get the error message if any
        RpcError error = response.getError();
        // get the result message if any
        JSONObject result = response.getResult();

        if (error != null) {
            // Error code 1 is dropped silently; every other error goes to onError() and ends
            // processing of this message.
            if (error.getCode() == 1) {
                // error code 1 is not reported to the listener
                return;
            }

            log.severe("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd ERR: " + error);
            this.listener.onError(error);
            return;

        }
        // Messages with neither an error nor a result are ignored.
        if (result == null) {
            return;
        }
        log.fine("Notification received from transport");
        // get the session the notification is related to
        int handle = result.getInt("handle");
        // delivers the notification as an object to the listener
        Notification notification = Notification.create(handle,
            Event.valueOf(result.getJSONObject("event")));

        listener.onNotification(notification);
    }
}
