/*
 * Lets NovoLoader's static helpers read errors and paging info, and ask for more pages.
 */
package com.welviro.sdk.rest;

import com.welviro.sdk.model.PagingInfo;

public interface NovoLoaderExtensions {
    Exception getError();

    PagingInfo getPagingInfo();

    boolean loadMoreResults();
}
