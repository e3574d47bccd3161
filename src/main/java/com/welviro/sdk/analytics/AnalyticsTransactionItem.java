/*
 * One line of an AnalyticsTransaction with product ID, name, product line, quantity and unit
 * price, all fixed at construction. Unlike the transaction's revenue, the unit price stays a
 * Double and is not converted to hundredths.
 */
package com.welviro.sdk.analytics;

import com.welviro.sdk.util.JsonModel;

@JsonModel
public class AnalyticsTransactionItem {
    private final String productId;
    private final String productName;
    private final String productLine;
    private final Integer quantity;
    private final Double unitPrice;

    public AnalyticsTransactionItem(String id, String name, String line, Integer qty, Double price) {
        this.productId = id;
        this.productName = name;
        this.productLine = line;
        this.quantity = qty;
        this.unitPrice = price;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductLine() {
        return productLine;
    }

    public String getProductName() {
        return productName;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public Double getUnitPrice() {
        return unitPrice;
    }
}
