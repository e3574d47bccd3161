package com.welviro.sdk.model;

import com.welviro.sdk.util.JsonModel;

/**
 * Used internally to track paging information.
 */
@JsonModel
public class PagingInfo {

    private String queryId;
    private int startIndex;
    private int maxResults;
    private int totalItems;
    private int endIndex;

    /**
     * Returns value indicating if more results are available to query from the server,
     * based on the currently retrieved items.
     */
    public boolean areMoreResults() {
        // endIndex is zero-based and totalItems is a count, so endIndex 9 with totalItems 10 means
        // the last item is already loaded: 9 + 1 < 10 is false.
        return this.endIndex + 1 < this.totalItems;
    }

    /**
     * Gets zero-based end index for the items being viewed.
     */
    public int getEndIndex() {
        return this.endIndex;
    }

    /**
     * Gets the maximum number of results to retrieve for each request (page size).
     */
    public int getMaxResults() {
        return this.maxResults;
    }

    /**
     * Gets identifier string for this query.
     */
    public String getQueryId() {
        return this.queryId;
    }

    /**
     * Gets zero-based start index for the items being viewed.
     */
    public int getStartIndex() {
        return this.startIndex;
    }

    /**
     * Gets total number of items that can be viewed.
     */
    public int getTotalItems() {
        return this.totalItems;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    public void setQueryId(String queryId) {
        this.queryId = queryId;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }
}
