/*
 * Adapts AsyncTask to the NovoTask contract: computeInBackground runs on a worker thread with the
 * Context given to execute, and any exception it throws is stored instead of escaping. On the main
 * thread, onPostExecute passes the result and error first to the onTaskResult hook. It then passes
 * them to the listener, if one was given, inside a NovoTaskResult that also carries the extra
 * data.
 */
package com.welviro.sdk.tasks;

import android.content.Context;
import android.os.AsyncTask;

public abstract class NovoAsyncTask<R> extends AsyncTask<Context, Void, R> implements NovoTask {

    private OnTaskCompleteListener listener;
    private Exception error;
    private Object extraData;

    protected abstract R computeInBackground(Context context) throws Exception;

    @Override
    protected final R doInBackground(Context... params) {
        R result = null;
        try {
            result = computeInBackground(params[0]);
        } catch (Exception e) {
            setError(e);
        }
        // On failure this returns null, so the listener sees a null value together with the error.
        return result;
    }

    protected final void setError(Exception e) {
        this.error = e;
    }

    @Override
    public void execute(Context context, OnTaskCompleteListener listener) {
        this.listener = listener;
        execute(context);
    }

    public Exception getError() {
        return error;
    }

    @Override
    protected final void onPostExecute(R r) {
        super.onPostExecute(r);
        onTaskResult(r, error);
        if (listener != null) {
            listener.onTaskComplete(this, new NovoTaskResult(r, error, extraData));
        }
    }

    protected void onTaskResult(R r, Exception error) {
    }

    @Override
    public void setExtraData(Object data) {
        this.extraData = data;
    }
}
