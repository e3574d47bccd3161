/*
 * Stores a postal address as five nullable strings, offers a null-tolerant shallow copy, and
 * reports whether every part is blank.
 */
package com.welviro.oetouch.model;

import com.welviro.sdk.util.StringUtils;

import org.codehaus.jackson.annotate.JsonIgnore;

public class Address implements Cloneable {

	/**
	 * The street name.
	 */
	protected String addressLine1;

	/**
	 * Extra information for the street
	 */
	protected String addressLine2;

	/**
	 * The city or area.
	 */
	protected String locality;

	/**
	 * State or region
	 */
	protected String region;

	/**
	 * Zip code
	 */
	protected String postalCode;

	/**
	 * Returns null for a null source, and also if clone throws, because the empty catch leaves
	 * dest unset. Otherwise Object.clone makes a shallow field-by-field copy, which is enough
	 * since every field is an immutable String.
	 */
	public static Address copy(Address source) {
		Address dest = null;
		if (source != null)
			try {
				dest = (Address) source.clone();
			} catch (CloneNotSupportedException e) {
			}
		return dest;
	}

	public String getAddressLine1() {
		return addressLine1;
	}

	public String getAddressLine2() {
		return addressLine2;
	}

	public String getLocality() {
		return locality;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getRegion() {
		return region;
	}

	@JsonIgnore
	public boolean isEmpty() {
		return (StringUtils.isNullOrEmpty(addressLine1)
				&& StringUtils.isNullOrEmpty(addressLine2)
				&& StringUtils.isNullOrEmpty(locality)
				&& StringUtils.isNullOrEmpty(region) && StringUtils
					.isNullOrEmpty(postalCode));
	}

	public void setAddressLine1(String addressLine1) {
		this.addressLine1 = addressLine1;
	}

	public void setAddressLine2(String addressLine2) {
		this.addressLine2 = addressLine2;
	}

	public void setLocality(String locality) {
		this.locality = locality;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public void setRegion(String region) {
		this.region = region;
	}

}
