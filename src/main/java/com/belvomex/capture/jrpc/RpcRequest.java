/*
 * Immutable request value created through its Builder. A formatter reads its id, method and params
 * to render it, and Callback is the type that receives the matching response.
 */
package com.belvomex.capture.jrpc;

import com.belvomex.json.JsonObject;

/**
 * A JSON-RPC 2.0 request: a method name, its params and an id (an Integer or a String) that the
 * response echoes.
 */
public final class RpcRequest {

    /**
     * Receives the response to one request.
     */
    public interface Callback {
        void onResponse(RpcResponse response);
    }

    public static final class Builder {

        /**
         * Held as Object so that either setter can fill it; the last call wins, and leaving both
         * unset builds a notification.
         */
        private Object id;
        private String method;
        private JsonObject params;

        public Builder setId(int id) {
            this.id = id;
            return this;
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        public Builder setParams(JsonObject params) {
            this.params = params;
            return this;
        }

        /**
         * Takes the builder's current values as they are, so the same builder can go on to build
         * further requests.
         */
        public RpcRequest build() {
            return new RpcRequest(id, method, params);
        }
    }

    private final Object id;
    private final String method;
    private final JsonObject params;

    private RpcRequest(Object id, String method, JsonObject params) {
        this.id = id;
        this.method = method;
        this.params = params;
    }

    /**
     * The id, or null for a notification, which gets no response.
     */
    public Object getId() {
        return id;
    }

    public String getMethod() {
        return method;
    }

    /**
     * The params, or null when the method takes none.
     */
    public JsonObject getParams() {
        return params;
    }
}
