/*
 * Builds a JSON-RPC client that uses HTTP as its transport. The nested Builder collects an
 * optional transport, formatter and listener, fills in defaults for the first two, and passes all
 * three to BaseRpcClient through the private constructor, so Builder.build() is the only way to
 * get an instance.
 */
package com.belvomex.capture.rpc.http;

import com.belvomex.capture.jrpc.BasicRpcFormatter;
import com.belvomex.capture.jrpc.RpcFormatter;
import com.belvomex.capture.rpc.BaseRpcClient;
import com.belvomex.capture.rpc.RpcClient;

/**
 * Capture API (JSON-RPC) client using HTTP as transport.
 *
 * @see BaseRpcClient
 * @see HttpRpcTransport
 */
public final class HttpRpcClient extends BaseRpcClient {

    public static class Builder {

        private HttpRpcTransport transport;
        private RpcFormatter formatter;
        private RpcClient.Listener listener;

        /**
         * Defaults are applied only here, so the setters can be called in any order. A null
         * formatter becomes a BasicRpcFormatter, a null transport becomes one on the default
         * endpoint, and a null listener is passed on unchanged.
         */
        public HttpRpcClient build() {
            if (formatter == null) {
                formatter = new BasicRpcFormatter();
            }
            if (transport == null) {
                transport = new HttpRpcTransport.Builder().build();
            }
            return new HttpRpcClient(transport, formatter, listener);
        }

        public Builder setFormatter(RpcFormatter formatter) {
            this.formatter = formatter;
            return this;
        }

        public Builder setListener(RpcClient.Listener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setTransport(HttpRpcTransport transport) {
            this.transport = transport;
            return this;
        }

    }

    private HttpRpcClient(HttpRpcTransport transport, RpcFormatter formatter, RpcClient.Listener listener) {
        super(transport, formatter, listener);
    }

}
