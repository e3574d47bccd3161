/*
 * Holds a contact's ids, name parts, title, address, customer id and name, and lists of emails and
 * phones, and can travel through an Android Parcel via its JsonParcelable base. ContactList wraps
 * contacts for paging through ItemsProvider. The class only stores values; no getter combines the
 * name parts or picks a primary email or phone.
 */
package com.welviro.oetouch.model;

import android.os.Parcelable;

import com.welviro.sdk.util.JsonModel;
import com.welviro.sdk.util.JsonParcelable;

import java.util.List;

import app.paging.ItemsProvider;

import org.codehaus.jackson.annotate.JsonIgnore;

@JsonModel
public class Contact extends JsonParcelable {

	@JsonIgnore
	public static Parcelable.Creator<Contact> CREATOR =
			JsonParcelable.creatorFor(Contact.class);

	/**
	 * id, contactId, companyId and customerId are four distinct strings with no checks tying one
	 * to another.
	 */
	private String id;

	private String contactId;

	private String companyId;

	private String firstName;

	private String middleName;

	private String lastName;

	private Address address;

	private String title;

	private String customerId;

	private String customerName;

	/**
	 * emails and phones are null until set and are returned by reference, not copied.
	 */
	private List<Email> emails;

	private List<Phone> phones;

	public Address getAddress() {
		return address;
	}

	public String getCompanyId() {
		return companyId;
	}

	public String getContactId() {
		return contactId;
	}

	public String getCustomerId() {
		return customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public List<Email> getEmails() {
		return emails;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getId() {
		return id;
	}

	public String getLastName() {
		return lastName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public List<Phone> getPhones() {
		return phones;
	}

	public String getTitle() {
		return title;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}	

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setEmails(List<Email> emails) {
		this.emails = emails;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public void setPhones(List<Phone> phones) {
		this.phones = phones;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public static class ContactList implements ItemsProvider<Contact> {
		private List<Contact> contacts;

		public List<Contact> getContacts() {
			return contacts;
		}

		/**
		 * Returns the list held in contacts, the same object getContacts returns.
		 */
		@Override
		public List<Contact> getItems() {
			return contacts;
		}

		public void setContacts(List<Contact> contacts) {
			this.contacts = contacts;
		}

	}
	
	
}
