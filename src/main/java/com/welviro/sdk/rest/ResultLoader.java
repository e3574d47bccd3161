package com.welviro.sdk.rest;

import android.content.Context;
import android.support.v4.content.Loader;

/**
 * A loader that delivers a value known beforehand.
 */
public class ResultLoader<T> extends Loader<T> {
    private final T result;

    public ResultLoader(T result, Context context) {
        super(context);
        this.result = result;
    }

    @Override
    protected void onStartLoading() {
        deliverResult(this.result);
    }

    @Override
    protected void onForceLoad() {
        deliverResult(this.result);
    }
}
