/*
 * Converts between RpcRequest objects and JSON-RPC 2.0 text using org.json. Rendering builds a
 * JSONObject one member at a time and turns any JSONException into an IllegalArgumentException.
 * Parsing never throws. Text that is not a JSON object, or that has the wrong version, becomes a
 * response whose error carries the code PARSE_ERROR. Otherwise the id, error and result members
 * are copied into an RpcResponse.Builder.
 */
package com.belvomex.capture.jrpc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON-RPC 2.0 envelope: {"jsonrpc":"2.0","id":..,"method":..,"params":{..}} out, and
 * {"jsonrpc":"2.0","id":..,"result":{..}} or {"jsonrpc":"2.0","id":..,"error":{"code":..,
 * "message":..}} back.
 */
public final class BasicRpcFormatter implements RpcFormatter {

    /**
     * Written on every request, and required exactly on every response.
     */
    private static final String VERSION = "2.0";

    @Override
    public String renderRpcRequest(RpcRequest request) {
        JSONObject json = new JSONObject();
        try {
            json.put("jsonrpc", VERSION);
            // A request without an id is a notification, which JSON-RPC sends with no id member.
            if (request.getId() != null) {
                json.put("id", request.getId());
            }
            json.put("method", request.getMethod());
            if (request.getParams() != null) {
                // Params convert themselves through toJsonObject, so the formatter needs no
                // knowledge of their shape.
                json.put("params", request.getParams().toJsonObject());
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Cannot render request " + request.getMethod(), e);
        }
        return json.toString();
    }

    /**
     * A message that is not a JSON-RPC 2.0 response comes back as a response carrying a parse
     * error, so the caller always gets a response.
     */
    @Override
    public RpcResponse parseRpcResponse(String message) {
        JSONObject json;
        try {
            json = new JSONObject(message);
        } catch (JSONException e) {
            return parseError("Not a JSON object");
        }
        if (!VERSION.equals(json.optString("jsonrpc"))) {
            return parseError("Not a JSON-RPC " + VERSION + " response");
        }
        RpcResponse.Builder builder = new RpcResponse.Builder();
        Object id = json.opt("id");
        // Numeric ids are narrowed to Integer to match the int ids that RpcRequest.Builder sets;
        // e.g. 7 and 7.0 both give 7.
        if (id instanceof Number) {
            builder.setId(((Number) id).intValue());
        } else if (id instanceof String) {
            builder.setId(id);
        }
        // Any other kind of id, JSON null included, leaves the id null. An error member takes
        // precedence over result, and the result is null when it is absent or is not an object.
        JSONObject error = json.optJSONObject("error");
        if (error != null) {
            // A missing code reads as 0 and a missing message as null.
            builder.setError(new RpcError(error.optInt("code"), error.optString("message", null)));
        } else {
            builder.setResult(json.optJSONObject("result"));
        }
        return builder.build();
    }

    /**
     * Parse-error responses carry no id, because the request they answer cannot be identified.
     */
    private static RpcResponse parseError(String detail) {
        return new RpcResponse.Builder()
            .setError(new RpcError(RpcError.PARSE_ERROR, "Parse error: " + detail))
            .build();
    }
}
