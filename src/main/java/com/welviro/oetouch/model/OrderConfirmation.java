/*
 * Plain holder for three strings that identify an order (its order id, its release id and its
 * type), each read and written through a getter and setter pair.
 */
package com.welviro.oetouch.model;

public class OrderConfirmation {
	private String orderId;
	private String orderReleaseId;
	private String orderType;

	public String getOrderId() {
		return orderId;
	}

	public String getOrderReleaseId() {
		return orderReleaseId;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setOrderReleaseId(String orderReleaseId) {
		this.orderReleaseId = orderReleaseId;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

}
