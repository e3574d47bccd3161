/*
 * Pairs an email address with a message string, with no validation of either.
 */
package com.welviro.oetouch.model;

public class BasicEmailMessage {

	private String emailAddress;
	private String message;
	
	public String getEmailAddress() {
		return emailAddress;
	}
	public String getMessage() {
		return message;
	}
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
	
}
