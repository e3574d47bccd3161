/*
 * Turns an RPC response for a property request into one PropertyCallback call. On success it
 * parses the result's "property" object into a Property. An RPC error is wrapped in a
 * CaptureError.
 */
package com.belvomex.capture.client;

import com.belvomex.capture.CaptureError;
import com.belvomex.capture.Property;
import com.belvomex.capture.client.callbacks.PropertyCallback;
import com.belvomex.capture.jrpc.RpcRequest;
import com.belvomex.capture.jrpc.RpcResponse;
import com.belvomex.utils.ExceptionUtils;

import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class PropertyCallbackAdapter implements RpcRequest.Callback {
    private static final Logger logger = Logger.getLogger(PropertyCallbackAdapter.class.getName());
    private final PropertyCallback callback;

    PropertyCallbackAdapter(PropertyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(RpcResponse response) {
        if (response.getError() == null) {
            JSONObject result = response.getResult();
            JSONObject json = null;
            // A missing or malformed "property" entry throws JSONException. The stack trace is
            // logged, and the callback gets error code 123 with the exception message and a null
            // property.
            try {
                json = result.getJSONObject("property");
                callback.onComplete(null, Property.valueOf(json));
            } catch (JSONException ex) {
                logger.severe(ExceptionUtils.getStackTraceString(ex));
                callback.onComplete(new CaptureError(123, ex.getMessage()),
                                    null);
            }
        } else {
            callback.onComplete(new CaptureError(response.getError()), null);
        }
    }
}
