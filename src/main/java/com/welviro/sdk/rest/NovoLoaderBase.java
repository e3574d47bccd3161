package com.welviro.sdk.rest;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.welviro.sdk.model.PagingInfo;
import com.welviro.sdk.util.StringUtils;

/**
 * Base class used to build loader instances customized for the Novo SDK.
 * @param <T> The type of data delivered by the loader.
 */
public abstract class NovoLoaderBase<T> extends AsyncTaskLoader<T> implements NovoLoaderExtensions {
    protected T data;
    protected Exception error;
    protected PagingInfo pagingInfo;
    /**
     * The observer forces a reload when content under a registered URI changes.
     */
    protected ContentObserver contentObserver = new Loader.ForceLoadContentObserver();

    public NovoLoaderBase(Context context) {
        super(context);
    }

    @Override
    protected void onForceLoad() {
        super.onForceLoad();
    }

    @Override
    protected void onReset() {
        // Reset cancels any running load, clears cached data, paging info and error, and stops
        // observing, so the next start loads from scratch.
        super.onReset();

        // Stop any asynchronous tasks in progress
        onStopLoading();

        data = null;
        pagingInfo = null;
        error = null;

        // Stop listening for content changes
        unregisterObserver();
    }

    @Override
    public void deliverResult(T data) {
        if (isReset()) {
            // An async query came in while the loader is reset. We don't care about the result.
            return;
        }

        this.data = data;

        if (isStarted()) {
            // If the Loader is currently started, we can immediately deliver its results.
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        // A null cached result also counts as missing, so a load that produced null is repeated on
        // every start.
        if (takeContentChanged() || this.data == null) {
            // If data has changed or not available, force a load.
            forceLoad();
        }
        else if (this.data != null) {
            // If we have previous data available, deliver it right away.
            deliverResult(this.data);
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    public Exception getError() {
        return this.error;
    }

    public PagingInfo getPagingInfo() {
        return this.pagingInfo;
    }

    /**
     * Empty URI parts are skipped; the registration observes descendant URIs as well.
     */
    protected void registerObserver(String resourceUriPart) {
        if (StringUtils.isNullOrEmpty(resourceUriPart)) {
            return;
        }

        Uri uriToObserve = NovoLoader.createContentUri(resourceUriPart);
        Context context = getContext();
        ContentResolver contentResolver = context.getContentResolver();

        contentResolver.registerContentObserver(uriToObserve, true, this.contentObserver);
    }

    protected void unregisterObserver() {
        Context context = getContext();
        ContentResolver contentResolver = context.getContentResolver();

        // This is called on reset and cancel even when nothing was registered.
        contentResolver.unregisterContentObserver(this.contentObserver);
    }

    @Override
    public void onCanceled(T data) {
        super.onCanceled(data);

        // Stop listening for content changes
        unregisterObserver();
    }

    @Override
    public boolean loadMoreResults() {
        return false;
    }
}
