package com.welviro.sdk.rest;

import com.welviro.sdk.util.JsonModel;

/**
 * An error answer of the server: the HTTP status and the message it gave.
 */
@JsonModel
public class ResourceError {
    private int statusCode;
    private String errorMessage;

    public ResourceError() {
    }

    public ResourceError(int statusCode, String errorMessage) {
        this.statusCode = statusCode;
        this.errorMessage = errorMessage;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
