/*
 * Loads a list of items through an ObjectListRequest and supports appending further pages.
 * loadMoreResults flags a paging load and forces a reload. loadInBackground then rewrites the
 * request's startindex and maxresults from the last PagingInfo, runs the REST call, and puts the
 * items already held in front of the new ones. deliverResult takes the PagingInfo from a PagedList
 * result, so the paging state follows the last delivered list.
 */
package com.welviro.sdk.rest;

import android.content.Context;

import com.welviro.sdk.model.PagingInfo;
import com.welviro.sdk.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import app.paging.ItemsProvider;
import app.paging.PagedListResult;

public class NovoObjectListLoader<I, W extends ItemsProvider<I>> extends NovoLoaderBase<List<I>> {

    private ObjectListRequest<I, W> request;

    /**
     * Volatile because loadMoreResults sets it on the calling thread, while loadInBackground reads
     * and clears it on the loader's worker thread.
     */
    private volatile boolean loadingMore;

    /**
     * Records that the request has been given paging parameters, so a later plain load resets
     * startindex to 0.
     */
    private boolean pagedRequest;

    public NovoObjectListLoader(Context context, ObjectListRequest<I, W> request) {
        super(context);

        this.request = request;
    }

    @Override
    public boolean loadMoreResults() {
        boolean loadMore = false;

        // Only when the last result carried paging info with items beyond endIndex; for example,
        // endIndex 19 with totalItems 50 qualifies.
        if (this.pagingInfo != null && this.pagingInfo.areMoreResults()) {
            loadMore = true;
            this.loadingMore = true;

            forceLoad();
        }

        return loadMore;
    }

    public void replaceItems(List<I> items, PagingInfo pagingInfo) {
        deliverResult(new PagedList<I>(items, pagingInfo));
    }

    @Override
    public void deliverResult(List<I> data) {
        if (isReset()) {
            // An async query came in while the loader is reset. We don't care about the result.
            return;
        }

        // Cleared first, so a plain list result leaves no stale paging info for loadMoreResults to
        // act on.
        this.pagingInfo = null;

        if (data != null && data instanceof PagedList) {
            this.pagingInfo = ((PagedList) data).getPagingInfo();
        }

        this.data = data;

        if (isStarted()) {
            // If the Loader is currently started, we can immediately deliver its results.
            super.deliverResult(data);
        }
    }

    @Override
    public List<I> loadInBackground() {
        List<I> result;
        // A paging load needs both the flag from loadMoreResults and existing paging info. The
        // flag is cleared at once, so the next load is a fresh one.
        boolean paging = this.loadingMore && this.pagingInfo != null;

        this.loadingMore = false;

        // For example, after items 0–19, endIndex 19 gives startindex 20.
        if (paging) {
            // Paging request.
            int startIndex = this.pagingInfo.getEndIndex() + 1;

            // The parameters are replaced on the shared request object, so a later fresh load must
            // ask from the first item again.
            this.request.replaceQueryParam("startindex", Integer.toString(startIndex));
            // Keeps the page size of the previous result.
            this.request.replaceQueryParam("maxresults", Integer.toString(this.pagingInfo.getMaxResults()));
            this.pagedRequest = true;
        } else if (this.pagedRequest) {
            this.request.replaceQueryParam("startindex", "0");
        }

        NovoRestCall<W> call = new NovoRestCall<W>(this.request);
        NovoRestCall.Response<W> response = call.execute(getContext());
        W wrapper;

        this.error = response.error;

        wrapper = response.result;

        if (wrapper != null) {
            result = wrapper.getItems();

            if (wrapper instanceof PagedListResult) {
                // Wrapping the items in a PagedList carries the server's PagingInfo through to
                // deliverResult.
                result = new PagedList<I>(result, ((PagedListResult) wrapper).getPagingInfo());
            }
        }
        else {
            result = null;
        }

        // The new page goes after the items already loaded, so 20 held plus 20 fetched gives a
        // list of 40.
        if (paging && CollectionUtils.hasItems(this.data) && result != null) {
            result.addAll(0, this.data);
        }

        if (this.error == null) {
            // The resource Uri is observed only after a successful load, so later content changes
            // force a reload.
            registerObserver(this.request.getResourceUri());
        }

        return result;
    }

    private static class PagedList<T> extends ArrayList<T> {
        private PagingInfo pagingInfo;

        public PagedList(List<T> items, PagingInfo pagingInfo) {
            super(items);

            this.pagingInfo = pagingInfo;
        }

        public PagingInfo getPagingInfo() {
            return this.pagingInfo;
        }
    }
}
