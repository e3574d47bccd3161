/*
 * Lets a result report its paging details as a PagingInfo.
 */
package app.paging;

import com.welviro.sdk.model.PagingInfo;

public interface PagedListResult {
    PagingInfo getPagingInfo();
}
