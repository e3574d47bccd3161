package com.welviro.sdk.util;

/**
 * A completion callback.
 *
 * @param <R>  Result type
 * @param <E>  Error type
 */
public interface Completion<R, E> {
    /**
     * Called with either a result or an error.
     */
    void onComplete(R result, E error);
}
