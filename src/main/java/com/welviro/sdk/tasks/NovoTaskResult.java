/*
 * Immutable carrier of a task's value, error and extra data; success means only that the error is
 * null, so a null value can still count as success.
 */
package com.welviro.sdk.tasks;

public class NovoTaskResult {
    private final Object value;
    private final Exception error;
    private final Object extraData;

    public NovoTaskResult(Object value, Exception error, Object extraData) {
        this.value = value;
        this.error = error;
        this.extraData = extraData;
    }

    public boolean succeeded() {
        return error == null;
    }

    public boolean failed() {
        return error != null;
    }

    public Exception getError() {
        return error;
    }

    @SuppressWarnings("unchecked")
    public <T> T getExtraData() {
        return (T) extraData;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue() {
        return (T) value;
    }
}
