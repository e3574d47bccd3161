/*
 * Pairs an order header with its list of order lines and can be passed as an Android Parcelable
 * through CREATOR; both fields stay null until they are set.
 */
package com.welviro.oetouch.model;

import android.os.Parcelable;

import com.welviro.sdk.util.JsonParcelable;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class OrderRelease extends JsonParcelable {

	@JsonIgnore
	public static Parcelable.Creator<OrderRelease> CREATOR = JsonParcelable.creatorFor(OrderRelease.class);

	private Order order;
	private List<OrderLine> orderLines;

	public Order getOrder() {
		return order;
	}

	public List<OrderLine> getOrderLines() {
		return orderLines;
	}

	public void setOrder(Order order) {
		this.order = order;
	}

	public void setOrderLines(List<OrderLine> orderLines) {
		this.orderLines = orderLines;
	}

}
