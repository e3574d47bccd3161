/*
 * Records a sale with its location, source and customer, plus line items appended through
 * addProduct. Revenue is given as a Double and stored as a whole number of hundredths. The country
 * falls back to "US".
 */
package com.welviro.sdk.analytics;

import com.welviro.sdk.util.JsonModel;
import com.welviro.sdk.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@JsonModel
public class AnalyticsTransaction extends AnalyticsItem {
    private final String transactionId;
    private final String branch;
    private final Integer revenue;
    private final String city;
    private final String state;
    private final String country;
    private final String source;
    private final List<AnalyticsTransactionItem> items;

    public AnalyticsTransaction(String transactionId, AnalyticsCustomer customer, String branch, Double revenue, String city, String state, String country, String source) {
        this.transactionId = transactionId;
        this.branch = branch;
        // BigDecimal.valueOf uses the double's decimal string, so 19.99 becomes 1999 and not 1998;
        // intValue then truncates any remaining fraction, so 12.345 becomes 1234. A null revenue
        // throws NullPointerException when it is unboxed.
        this.revenue = BigDecimal.valueOf(revenue).movePointRight(2).intValue();
        this.city = city;
        this.state = state;
        // An empty string is treated the same as null.
        this.country = StringUtils.isNullOrEmpty(country) ? "US" : country;
        this.source = source;
        items = new ArrayList<AnalyticsTransactionItem>();
        setCustomer(customer);
    }

    /**
     * Items are appended in call order, and a repeated product ID is kept as a separate entry.
     */
    public void addProduct(String id, String name, String line, Integer qty, Double price) {
        items.add(new AnalyticsTransactionItem(id, name, line, qty, price));
    }

    public String getBranch() {
        return branch;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Returns the live list, so changes made through it affect this transaction.
     */
    public List<AnalyticsTransactionItem> getItems() {
        return items;
    }

    public Integer getRevenue() {
        return revenue;
    }

    public String getSource() {
        return source;
    }

    public String getState() {
        return state;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
