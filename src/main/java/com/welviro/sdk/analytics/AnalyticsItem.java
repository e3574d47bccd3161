/*
 * Base class for analytics records, carrying the app ID, customer, device and user that a record
 * is tied to. Subclasses set the customer in their constructors, and AnalyticsEvent overrides the
 * app ID accessors.
 */
package com.welviro.sdk.analytics;

import com.welviro.sdk.util.JsonModel;

@JsonModel
public class AnalyticsItem {
    private String appId;
    private AnalyticsCustomer customer;
    private AnalyticsDevice device;
    private AnalyticsUser user;

    public String getAppId() {
        return appId;
    }

    public AnalyticsCustomer getCustomer() {
        return customer;
    }

    public AnalyticsDevice getDevice() {
        return device;
    }

    public AnalyticsUser getUser() {
        return user;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCustomer(AnalyticsCustomer customer) {
        this.customer = customer;
    }

    public void setDevice(AnalyticsDevice device) {
        this.device = device;
    }

    public void setUser(AnalyticsUser user) {
        this.user = user;
    }
}
