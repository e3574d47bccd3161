/*
 * Wraps a NovoRestCall as an AsyncTask. execute(context, listener) stores the listener and starts
 * the task, and doInBackground runs the blocking call with that context. onPostExecute then passes
 * the result, the error and the extra data to the listener on the main thread.
 */
package com.welviro.sdk.rest;

import android.content.Context;
import android.os.AsyncTask;

import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.tasks.NovoTaskResult;

/**
 * A NovoTask that runs a NovoRestCall in the background and hands (result, error) to the
 * listener on the main thread.
 */
public class NovoRestTask<T> extends AsyncTask<Context, Void, NovoRestCall.Response<T>> implements NovoTask {

    private final NovoRestCall<T> call;
    private OnTaskCompleteListener listener;
    private Object extraData;

    public NovoRestTask(NovoRestCall<T> call) {
        this.call = call;
    }

    public NovoRestTask(ObjectRequest<T> request) {
        this(new NovoRestCall<T>(request));
    }

    @Override
    public void execute(Context context, OnTaskCompleteListener listener) {
        this.listener = listener;
        // Starts the AsyncTask with the context as its only parameter. As with any AsyncTask, each
        // instance can be started only once.
        execute(context);
    }

    @Override
    public void setExtraData(Object data) {
        this.extraData = data;
    }

    @Override
    protected NovoRestCall.Response<T> doInBackground(Context... params) {
        return this.call.execute(params[0]);
    }

    @Override
    protected void onPostExecute(NovoRestCall.Response<T> response) {
        deliverResult(response.result, response.error);
    }

    protected void deliverResult(T result, Exception error) {
        if (this.listener != null) {
            this.listener.onTaskComplete(this, new NovoTaskResult(result, error, this.extraData));
        }
    }
}
