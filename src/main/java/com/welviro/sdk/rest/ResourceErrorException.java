package com.welviro.sdk.rest;

/**
 * Carries the ResourceError of a failed call; its message is the server's message, or "HTTP" and
 * the status when the server gave none, never null.
 */
public class ResourceErrorException extends Exception {
    private final ResourceError error;

    public ResourceErrorException(ResourceError error) {
        super(error.getErrorMessage() != null ? error.getErrorMessage() : "HTTP " + error.getStatusCode());
        this.error = error;
    }

    public ResourceError getError() {
        return this.error;
    }
}
