/*
 * Records that a product was viewed, with its product ID, description and source plus the customer
 * passed in. These values are set only in the constructor, while the inherited setters still apply
 * to the other fields.
 */
package com.welviro.sdk.analytics;

import com.welviro.sdk.util.JsonModel;

@JsonModel
public class AnalyticsProductViewed extends AnalyticsItem {
    private String productId;
    private String source;
    private String description;

    public String getDescription() {
        return description;
    }

    public String getProductId() {
        return productId;
    }

    public String getSource() {
        return source;
    }

    public AnalyticsProductViewed(String productId, String description, String source, AnalyticsCustomer customer) {
        this.productId = productId;
        this.description = description;
        this.source = source;
        this.setCustomer(customer);
    }
}
