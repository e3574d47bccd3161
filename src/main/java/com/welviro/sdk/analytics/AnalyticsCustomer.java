/*
 * Identifies the customer an analytics record belongs to by ID, display name and home branch,
 * using plain getters and setters.
 */
package com.welviro.sdk.analytics;

import com.welviro.sdk.util.JsonModel;

@JsonModel
public class AnalyticsCustomer {
    private String customerId;
    private String customerName;
    private String homeBranch;

    public String getCustomerId() {
        return customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getHomeBranch() {
        return homeBranch;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setHomeBranch(String homeBranch) {
        this.homeBranch = homeBranch;
    }

    /**
     * Delegates with all three values null, giving an empty customer whose fields can be filled
     * later through the setters.
     */
    public AnalyticsCustomer() { this(null, null, null); }

    public AnalyticsCustomer(String id, String name, String branch) {
        customerId = id;
        customerName = name;
        homeBranch = branch;
    }
}
