/*
 * Loads a single object by running an ObjectRequest as a REST call in the background, records any
 * error for NovoLoader.getError, and after success observes the request's resource Uri so content
 * changes force a reload.
 */
package com.welviro.sdk.rest;

import android.content.Context;

public class NovoObjectLoader<T> extends NovoLoaderBase<T> {

    private ObjectRequest<T> request;

    public NovoObjectLoader(Context context, ObjectRequest<T> request) {
        super(context);

        this.request = request;
    }

    @Override
    public T loadInBackground() {
        NovoRestCall<T> call = new NovoRestCall<T>(this.request);
        NovoRestCall.Response<T> response = call.execute(getContext());

        this.error = response.error;

        if (this.error == null) {
            registerObserver(this.request.getResourceUri());
        }

        return response.result;
    }
}
