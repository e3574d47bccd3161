/*
 * Plain holder for one email entry with a type, an address and a description.
 */
package com.welviro.oetouch.model;

import com.welviro.sdk.util.JsonModel;

@JsonModel
public class Email {

	private String type;
	private String address;
	private String description;

	/**
	 * Delegates to the address constructor with null, so all three fields start null.
	 */
	public Email() {
		this(null);
	}

	public Email(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public String getDescription() {
		return description;
	}

	public String getType() {
		return type;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setType(String type) {
		this.type = type;
	}

}
