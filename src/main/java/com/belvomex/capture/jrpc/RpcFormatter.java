/*
 * A pluggable wire format; BasicRpcFormatter implements it for JSON-RPC 2.0.
 */
package com.belvomex.capture.jrpc;

/**
 * Turns requests into the text sent over a transport, and text received back into responses.
 */
public interface RpcFormatter {

    String renderRpcRequest(RpcRequest request);

    RpcResponse parseRpcResponse(String message);
}
