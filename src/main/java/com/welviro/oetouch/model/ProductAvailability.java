/*
 * Holds stock availability for a product: a custom message, a date, a numeric quantity, and a ship
 * quantity kept as text.
 */
package com.welviro.oetouch.model;

import com.welviro.sdk.util.JsonModel;

import java.util.Date;

@JsonModel
public class ProductAvailability {
	private String customMessage;
	private Date date;
	/**
	 * quantity is an int, so it reads 0 when never set. shipQuantity is a String and is not
	 * limited to numbers.
	 */
	private int quantity;
	private String shipQuantity;

	public String getCustomMessage() {
		return customMessage;
	}

	public Date getDate() {
		return date;
	}

	public int getQuantity() {
		return quantity;
	}

	public String getShipQuantity() {
		return shipQuantity;
	}

	public void setCustomMessage(String customMessage) {
		this.customMessage = customMessage;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setShipQuantity(String shipQuantity) {
		this.shipQuantity = shipQuantity;
	}
}
