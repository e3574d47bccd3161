package com.welviro.sdk.rest;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.content.Loader;

import com.welviro.sdk.NovoSdk;
import com.welviro.sdk.model.PagingInfo;
import com.welviro.sdk.util.StringUtils;

import java.util.Collections;
import java.util.List;

import app.paging.ItemsProvider;

/**
 * Helper class used to return instances of {@link android.support.v4.content.Loader} loaders to display results in an Activity or Fragment.<br>
 * For implementing paging, you can check the loader for paging information ({@link #getPagingInfo(Loader)}, and subsequently call
 * a <code>loadMoreResults()</code> method that extendes the loader functionality.
 */
public class NovoLoader {

    private NovoLoader() {
    }

    public static Uri createContentUri(String path) {
        // Null or empty paths yield null, and callers pass that on as the URI.
        if (StringUtils.isNullOrEmpty(path)) {
            return null;
        }

        Uri baseUri = NovoSdk.getConfiguration().getAppContentAuthority();
        Uri uri;

        if (baseUri != null) {
            uri = Uri.withAppendedPath(baseUri, path);
        }
        else {
            uri = Uri.parse("content://" + path);
        }

        return uri;
    }

    /**
     * Returns a loader that delivers an empty Cursor instance.
     * @param context The current execution context.
     * @return The loader instance.
     */
    public static Loader<Cursor> emptyCursorLoader(Context context) {
        // An "_id" column is included so that the cursor has that column even though it holds no
        // rows.
        MatrixCursor emptyCursor = new MatrixCursor(new String[]{"_id"});

        return new ResultLoader<>(emptyCursor, context);
    }

    /**
     * Returns a loader that delivers an empty list instance.
     * @param context The current execution context.
     * @param <T> The type of data in the empty list.
     * @return The loader instance.
     */
    public static <T> Loader<List<T>> emptyListLoader(Context context) {
        return new ResultLoader<List<T>>(Collections.<T>emptyList(), context);
    }

    /**
     * Returns the Exception instance that caused a load operation to fail.
     * @param loader The loader instance.
     * @return The exception instance, or <code>null</code> if no error has occurred (the load operation succeeded).
     */
    public static Exception getError(Loader<?> loader) {
        // Loaders that do not implement the extensions always report no error, so loadSucceeded is
        // true for them.
        Exception error = null;

        if (loader instanceof NovoLoaderExtensions) {
            error = ((NovoLoaderExtensions) loader).getError();
        }

        return error;
    }

    /**
     * Returns null for loaders without the extensions, or before a paged result has been
     * delivered.
     */
    public static PagingInfo getPagingInfo(Loader<?> loader) {
        PagingInfo pagingInfo = null;

        if (loader instanceof NovoLoaderExtensions) {
            pagingInfo = ((NovoLoaderExtensions) loader).getPagingInfo();
        }

        return pagingInfo;
    }

    /**
     * Method to invoke whenever a Loader completes.
     * @param loader The loader instance.
     * @return <code>true</code> if an error occurred, <code>false</code> otherwise.
     */
    public static boolean loadFailed(Loader<?> loader) {
        return getError(loader) != null;
    }

    /**
     * Method to invoke to ask for more results from the server.
     * @param loader The loader instance.
     * @return <code>true</code> if the loader will ask for more items from the server, <code>false</code> otherwise (the loader
     * does not support paging, or all items have already been queried from the server).
     */
    public static boolean loadMoreResults(Loader<?> loader) {
        boolean loadMore;

        // Only loaders implementing the extensions can page; for any other loader this returns
        // false without starting a load.
        if (loader instanceof NovoLoaderExtensions) {
            loadMore = ((NovoLoaderExtensions) loader).loadMoreResults();
        }
        else {
            loadMore = false;
        }

        return loadMore;
    }

    /**
     * Method to invoke whenever a Loader completes.
     * @param loader The loader instance.
     * @return <code>true</code> if the operation succeeded, <code>false</code> otherwise.
     */
    public static boolean loadSucceeded(Loader<?> loader) {
        return getError(loader) == null;
    }

    /**
     * Returns a Loader instance used internally to fetc a single object from the server.
     * @param context The current execution context.
     * @param request Defines the request to execute against the API.
     * @param <T> The type of object mapped by the response.
     * @return The loader instance.
     */
    public static <T> Loader<T> loaderFor(Context context, ObjectRequest<T> request) {
        return new NovoObjectLoader<T>(context, request);
    }

    /**
     * Returns a Loader instance used internally to fetc a list of objects from the server.
     * @param context The current execution context.
     * @param request Defines the request to execute against the API.
     * @param <I> The type of object mapped by the response.
     * @param <W> The type encapsulating the list of objects.
     * @return The loader instance.
     */
    public static <I, W extends ItemsProvider<I>> Loader<List<I>> loaderFor(Context context, ObjectListRequest<I, W> request) {
        return new NovoObjectListLoader<I, W>(context, request);
    }

    /**
     * Returns a loader that delivers a <code>null</code> instance, that is, it doesn't actually return anything.
     * @param context The current execution context.
     * @param <T> The type of data delivered by the loader.
     * @return The loader instance.
     */
    public static <T> Loader<T> nullLoader(Context context) {
        // Delivers null as its result; with the base class, a null result makes every start
        // trigger a new load.
        return new ResultLoader<T>(null, context);
    }

    /**
     * Returns a loader instance whose contents are a single object being passed as its parameter.
     * @param object The single object to return upon loading.
     * @param context The execution context.
     * @param <T> The type of object to be returned.
     * @return The loader instance.
     */
    public static <T> Loader<T> singleObjectLoader(T object, Context context) {
        return new ResultLoader<T>(object, context);
    }
}
