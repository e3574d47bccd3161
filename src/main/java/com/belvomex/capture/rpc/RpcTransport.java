package com.belvomex.capture.rpc;

import java.util.EventListener;

/**
 * This interface defines the operations that the JSON-RPC layer needs from the communication
 * transport layer in order to deliver requests, receive responses, and subscribe to asynchronous
 * notifications.
 */
public interface RpcTransport {

    /**
     * Interface used to implement callbacks for when a response message has been received or when a
     * failure occurs.
     */
    interface Callback {
        /**
         * Handles a response from a request.
         *
         * @param messageBody The response as a string of raw data
         */
        void onResponse(String messageBody);

        /**
         * An error occurred.
         */
        void onError();
    }

    /**
     * This interface defines the connection failure listener event
     * method.
     */
    interface ConnectionFailureListener extends EventListener {
        /**
         * This method is invoked when there was an unexpected error.
         */
        void transportConnectionFailure();
    }

    /**
     * This interface defines the notification events sent by the transport.
     */
    interface Listener extends ConnectionFailureListener, EventListener {
        /**
         * This method is invoked when there has been a notification from the transport.
         *
         * @param notificationBody the notification body
         */
        void transportReceivedNotification(String notificationBody);
    }

    /**
     * This method is called to send JSON-RPC request data over a transport channel.
     *
     * @param message  the JSON-RPC request data as a string
     * @param callback the callback that will be invoked with the response to the request
     */
    void send(String message, Callback callback);

    /**
     * This method is called to subscribe to intermittent notifications delivered over the
     * transport.
     *
     * @param message  the JSON-RPC request data as a string
     * @param listener the object that will be invoked when a notification is delivered
     */
    void subscribe(String message, Listener listener);

    /**
     * This method is called to unsubscribe any notification listener. To be called when the channel
     * is being disconnected.
     */
    void unsubscribe();
}
