/*
 * Plain holder for a phone entry's description, number and type, filled through the setters or the
 * one-argument constructor.
 */
package com.welviro.oetouch.model;

import com.welviro.sdk.util.JsonModel;

@JsonModel
public class Phone {
	private String description;
	private String number;
	private String type;

	/**
	 * Passing null to Phone(String) leaves every field null.
	 */
	public Phone() {
		this(null);
	}

	public String getDescription() {
		return description;
	}

	public String getNumber() {
		return number;
	}

	public String getType() {
		return type;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Phone(String number) {
		this.number = number;
	}
}
