/*
 * Records a search with its term, source and result count, tied to a customer. resultCount is an
 * Integer and may be null; nothing here checks any of the values.
 */
package com.welviro.sdk.analytics;

import com.welviro.sdk.util.JsonModel;

@JsonModel
public class AnalyticsSearchTerm extends AnalyticsItem {
    private String term;
    private String source;
    private Integer resultCount;

    public AnalyticsSearchTerm(String term, String source, Integer resultCount, AnalyticsCustomer customer) {
        this.term = term;
        this.source = source;
        this.resultCount = resultCount;
        setCustomer(customer);
    }

    public Integer getResultCount() {
        return resultCount;
    }

    public String getSource() {
        return source;
    }

    public String getTerm() {
        return term;
    }
}
