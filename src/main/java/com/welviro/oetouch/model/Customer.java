/*
 * Holds one customer record (ids, bill-to party, phone and email lists, address, branch and
 * salesperson names) and wraps lists of them for paging. CustomerList hands its list to the paging
 * layer through getItems, and CREATOR lets a Customer be passed as an Android Parcelable through
 * JsonParcelable. Filtering callers pass search text to matches, which checks ids, name, index and
 * address but not phones, emails, bill-to, branch or salespeople.
 */
package com.welviro.oetouch.model;

import android.os.Parcelable;

import com.welviro.sdk.util.JsonModel;
import com.welviro.sdk.util.JsonParcelable;
import com.welviro.sdk.util.StringUtils;

import java.util.List;

import app.paging.ItemsProvider;

import org.codehaus.jackson.annotate.JsonIgnore;

@JsonModel
public class Customer extends JsonParcelable {

	/**
	 * getCustomers and getItems return the same list reference, so whatever setCustomers stored is
	 * what the paging layer sees; both return null until it is set.
	 */
	public static class CustomerList implements ItemsProvider<Customer> {

		List<Customer> customers;

		public List<Customer> getCustomers() {
			return customers;
		}

		@Override
		public List<Customer> getItems() {
			return customers;
		}

		public void setCustomers(List<Customer> customers) {
			this.customers = customers;
		}

	}

	@JsonIgnore
	public static Parcelable.Creator<Customer> CREATOR = JsonParcelable.creatorFor(Customer.class);

	private String customerId;
	private String name;
	private String billToCustomerId;
	private String billToCustomerName;
	private List<Phone> phones;
	private List<Email> emails;
	private Address address;
	private String shipBranch;
	private String index;
	private String insideSalesperson;
	private String outsideSalesperson;

	public Address getAddress() {
		return address;
	}

	public String getBillToCustomerId() {
		return billToCustomerId;
	}

	public String getBillToCustomerName() {
		return billToCustomerName;
	}

	public String getCustomerId() {
		return customerId;
	}

	public List<Email> getEmails() {
		return emails;
	}

	public String getIndex() {
		return index;
	}

	public String getInsideSalesperson() {
		return insideSalesperson;
	}

	public String getName() {
		return name;
	}

	public String getOutsideSalesperson() {
		return outsideSalesperson;
	}

	public List<Phone> getPhones() {
		return phones;
	}

	public String getShipBranch() {
		return shipBranch;
	}

	/**
	 * Returns true when StringUtils.containsIgnoreCase finds text in customerId, name or index, or
	 * else in either address line, locality, region or postal code. The single | makes all three
	 * first checks run instead of stopping at the first hit. Example: with name "Acme Supply" and
	 * text "acme" the name check is true, so the address block is skipped and true is returned.
	 */
	public boolean matches(String text) {
		boolean match = StringUtils.containsIgnoreCase(customerId, text) | StringUtils.containsIgnoreCase(name, text) | StringUtils.containsIgnoreCase(index, text);
		// The address is consulted only when the first three checks missed and it is non-null; the
		// plain assignment on the first address check is safe because match is known to be false
		// here.
		if (!match && address != null) {
			match = StringUtils.containsIgnoreCase(address.getAddressLine1(), text);
			match |= StringUtils.containsIgnoreCase(address.getAddressLine2(), text);
			match |= StringUtils.containsIgnoreCase(address.getLocality(), text);
			match |= StringUtils.containsIgnoreCase(address.getRegion(), text);
			match |= StringUtils.containsIgnoreCase(address.getPostalCode(), text);
		}

		return match;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public void setBillToCustomerId(String billToCustomerId) {
		this.billToCustomerId = billToCustomerId;
	}

	public void setBillToCustomerName(String billToCustomerName) {
		this.billToCustomerName = billToCustomerName;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public void setEmails(List<Email> emails) {
		this.emails = emails;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public void setInsideSalesperson(String insideSalesperson) {
		this.insideSalesperson = insideSalesperson;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOutsideSalesperson(String outsideSalesperson) {
		this.outsideSalesperson = outsideSalesperson;
	}

	public void setPhones(List<Phone> phones) {
		this.phones = phones;
	}

	public void setShipBranch(String shipBranch) {
		this.shipBranch = shipBranch;
	}

}
