/*
 * Holds the buyer, contactId, phone and email strings with plain accessors and no checks; each
 * field stays null until set.
 */
package com.welviro.oetouch.model;

public class AuthorizedBuyer {

	private String buyer;
	private String contactId;
	private String phone;
	private String email;
	
	public String getBuyer() {
		return buyer;
	}

	public String getContactId() {
		return contactId;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}
	
	public void setBuyer(String buyer) {
		this.buyer = buyer;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
	
}
