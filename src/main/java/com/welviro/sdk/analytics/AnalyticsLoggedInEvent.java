/*
 * An AnalyticsEvent of type "loggedIn" for the given customer, with no dimensions added at
 * construction.
 */
package com.welviro.sdk.analytics;

import com.welviro.sdk.util.JsonModel;

@JsonModel
public class AnalyticsLoggedInEvent extends AnalyticsEvent {
    public AnalyticsLoggedInEvent(AnalyticsCustomer customer) {
        super("loggedIn", customer);
    }
}
