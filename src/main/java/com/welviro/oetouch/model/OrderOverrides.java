/*
 * Holds the editable header values of an order (PO, release number, required date, ship-via,
 * shipping instructions, internal notes and status) and can be passed as an Android Parcelable
 * through CREATOR. copy returns a second instance that holds the same field values.
 */
package com.welviro.oetouch.model;

import android.os.Parcelable;

import com.welviro.sdk.util.JsonModel;
import com.welviro.sdk.util.JsonParcelable;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;

@JsonModel
public class OrderOverrides extends JsonParcelable {

	/**
	 * Like the other models this creator is public.
	 */
	@JsonIgnore
	public static final Parcelable.Creator<OrderOverrides> CREATOR = JsonParcelable.creatorFor(OrderOverrides.class);

	private String customerPo;
	private String releaseNumber;
	private Date requiredDate;
	private String shipVia;
	private String shippingInstructions;
	private String internalNotes;
	private String orderStatus;

	/**
	 * Copies all seven fields one by one into a new instance. The Strings are immutable, but
	 * requiredDate is a mutable Date, and the copy holds the same Date object. Calling setTime on
	 * that Date therefore changes both instances, while replacing it through setRequiredDate
	 * affects only one.
	 */
	public OrderOverrides copy() {

		OrderOverrides copy = new OrderOverrides();
		copy.customerPo = customerPo;
		copy.releaseNumber = releaseNumber;
		copy.requiredDate = requiredDate;
		copy.shipVia = shipVia;
		copy.orderStatus = orderStatus;
		copy.shippingInstructions = shippingInstructions;
		copy.internalNotes = internalNotes;

		return copy;
	}

	public String getCustomerPo() {
		return customerPo;
	}

	public String getInternalNotes() {
		return internalNotes;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public String getReleaseNumber() {
		return releaseNumber;
	}

	public Date getRequiredDate() {
		return requiredDate;
	}

	public String getShipVia() {
		return shipVia;
	}

	public String getShippingInstructions() {
		return shippingInstructions;
	}

	public void setCustomerPo(String customerPo) {
		this.customerPo = customerPo;
	}

	public void setInternalNotes(String internalNotes) {
		this.internalNotes = internalNotes;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public void setReleaseNumber(String releaseNumber) {
		this.releaseNumber = releaseNumber;
	}

	public void setRequiredDate(Date requiredDate) {
		this.requiredDate = requiredDate;
	}

	public void setShipVia(String shipVia) {
		this.shipVia = shipVia;
	}

	public void setShippingInstructions(String shippingInstructions) {
		this.shippingInstructions = shippingInstructions;
	}

}
