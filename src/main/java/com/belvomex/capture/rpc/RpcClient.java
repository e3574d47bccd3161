package com.belvomex.capture.rpc;

import com.belvomex.capture.AppKey;
import com.belvomex.capture.Notification;
import com.belvomex.capture.Property;
import com.belvomex.capture.jrpc.RpcError;
import com.belvomex.capture.jrpc.RpcRequest;

import java.util.EventListener;

/**
 * This interface defines the operations for an RPC client implementation. An RPC client defines the
 * JSON RPC methods used to ask the scanner/capture service to perform work.
 */
public interface RpcClient {

    /**
     * An interface used to receive events when they occur.
     */
    interface Listener extends EventListener {
        /**
         * This method is invoked when a notification event has been received.
         *
         * @param notification the object containing the details of the notification event
         */
        void onNotification(Notification notification);

        /**
         * This method is invoked when an error occurs.
         */
        void onError(RpcError error);

        /**
         * This method is invoked when the connection to the service fails.
         */
        void onConnectionFailure(RpcError error);

        /**
         * This method is invoked when the client has connected.
         */
        void onConnected();

        /**
         * This method is invoked when the client has disconnected.
         */
        void onDisconnected();
    }

    /**
     * Opens the Capture service channel and should be called before making any other RPC client
     * calls.
     *
     * @param appKey the identifier for the client app connecting to the Capture service
     */
    void connect(AppKey appKey);

    /**
     * Disconnects the service channel and the rpc client must still be considered available for
     * future reuse by later calling openclient. Once the disconnect is completed the
     * RpcClient.Listener.onDisconnected method must be called on the client listener.
     *
     * @see RpcClient.Listener#onDisconnected()
     */
    void disconnect();

    /**
     * Checks to see if a transport channel has been opened yet.
     *
     * @return Returns true if connect() was successful previously, otherwise false.
     */
    boolean isConnected();

    /**
     * Retrieves the value for property for the device associated with the active client.
     *
     * @param property     The {@link Property} to get the value for
     * @param responseTask Your implementation of the response handler for the RPC request
     */
    void getProperty(Property property, RpcRequest.Callback responseTask);

    /**
     * Sets the value for property for the device associated with the active client.
     *
     * @param property     The {@link Property} to set the value for
     * @param responseTask Your implementation of the response handler for the RPC request
     */
    void setProperty(Property property, RpcRequest.Callback responseTask);

    /**
     * Retrieves the value for property for the device associated with the input handle.
     *
     * @param property     The {@link Property} to get the value for
     * @param responseTask Your implementation of the response handler for the RPC request
     */
    void getDeviceProperty(int deviceHandle,
                           Property property, RpcRequest.Callback responseTask);

    /**
     * Sets the value for property for the device associated with the input handle.
     *
     * @param deviceHandle The device handle representing the device as previously returned by
     *                     openDevice()
     * @param property     The {@link Property} to set the value for
     * @param responseTask Your implementation of the response handler for the RPC request
     */
    void setDeviceProperty(int deviceHandle,
                           Property property, RpcRequest.Callback responseTask);

    /**
     * Opens the device with the given guid.
     *
     * @param deviceGuid   the device guid string
     * @param responseTask the callback that will be invoked with the response to the request
     */
    void openDevice(String deviceGuid, RpcRequest.Callback responseTask);

    /**
     * Closes the device for the given handle. The response callback will be called with success if
     * the device was found and sucessfully closed.
     *
     * @param deviceHandle the device handle for the device that the caller wishes to close
     * @param callback     the callback that will be invoked when success or failure is determined
     */
    void closeDevice(int deviceHandle, RpcRequest.Callback callback);
}
