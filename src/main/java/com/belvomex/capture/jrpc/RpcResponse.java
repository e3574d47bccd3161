/*
 * Immutable response value assembled through its Builder, which BasicRpcFormatter uses when
 * parsing. It can be turned back into JSON-RPC 2.0 text, and toString uses that text.
 */
package com.belvomex.capture.jrpc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON-RPC 2.0 response: the id of the request it answers and either a result or an error.
 */
public final class RpcResponse {

    public static final class Builder {

        private Object id;
        private JSONObject result;
        private RpcError error;

        public Builder setId(Object id) {
            this.id = id;
            return this;
        }

        public Builder setResult(JSONObject result) {
            this.result = result;
            return this;
        }

        public Builder setError(RpcError error) {
            this.error = error;
            return this;
        }

        /**
         * Result and error may both be set on the builder; toJsonString then writes only the
         * error.
         */
        public RpcResponse build() {
            return new RpcResponse(id, result, error);
        }
    }

    private final Object id;
    private final JSONObject result;
    private final RpcError error;

    private RpcResponse(Object id, JSONObject result, RpcError error) {
        this.id = id;
        this.result = result;
        this.error = error;
    }

    /**
     * The id of the request answered: an Integer or a String, or null when the service could not
     * tell which request it answers.
     */
    public Object getId() {
        return id;
    }

    /**
     * The result object, or null for an error response or a result that is not an object.
     */
    public JSONObject getResult() {
        return result;
    }

    public RpcError getError() {
        return error;
    }

    /**
     * This response as a JSON-RPC 2.0 message.
     */
    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("jsonrpc", "2.0");
            // The id member is always written, as JSON null when the id is unknown, for example
            // for a parse error.
            json.put("id", id == null ? JSONObject.NULL : id);
            if (error != null) {
                JSONObject err = new JSONObject();
                err.put("code", error.getCode());
                err.put("message", error.getMessage());
                json.put("error", err);
            } else {
                // A missing result is written as JSON null, so the message still holds exactly one
                // of result and error.
                json.put("result", result == null ? JSONObject.NULL : result);
            }
        } catch (JSONException e) {
            // Any JSONException here becomes unchecked, so neither toJsonString nor toString
            // declares an exception.
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
