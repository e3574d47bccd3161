/*
 * Lets a subclass report its outcome whenever it chooses: execute only records the listener, and
 * deliverResult later wraps value, error and extra data in a NovoTaskResult for it.
 */
package com.welviro.sdk.tasks;

import android.content.Context;

public class NovoCallbackTask<R> implements NovoTask {

    private OnTaskCompleteListener listener;
    private Object extraData;

    @Override
    public void execute(Context context, OnTaskCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void setExtraData(Object data) {
        this.extraData = data;
    }

    protected final void deliverResult(R object, Exception error) {
        // Results delivered before execute has stored a listener are dropped.
        if (this.listener != null) {
            listener.onTaskComplete(this, new NovoTaskResult(object, error, extraData));
        }
    }
}
