/*
 * Immutable code-and-message pair. It holds errors decoded from a response as well as errors built
 * locally through the one-argument constructor, which fills in a fixed message for each known
 * code.
 */
package com.belvomex.capture.jrpc;

/**
 * The error member of a JSON-RPC 2.0 response: a code and a message.
 */
public final class RpcError {

    /**
     * Code given to a reply that is not a valid JSON-RPC message (JSON-RPC 2.0 "Parse error").
     */
    public static final int PARSE_ERROR = -32700;
    /**
     * Code the client gives itself when the service cannot be reached.
     */
    public static final int TRANSPORT_ERROR = -32500;

    private final int code;
    private final String message;

    /**
     * An error raised on this side of the transport, with the message that belongs to the code.
     */
    public RpcError(int code) {
        this(code, messageFor(code));
    }

    public RpcError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Codes other than the two constants get a generic text, e.g. -32601 gives "Error -32601".
     */
    private static String messageFor(int code) {
        switch (code) {
            case TRANSPORT_ERROR:
                return "Unable to reach the Capture service";
            case PARSE_ERROR:
                return "Parse error";
            default:
                return "Error " + code;
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "RpcError{code=" + code + ", message=" + message + '}';
    }
}
