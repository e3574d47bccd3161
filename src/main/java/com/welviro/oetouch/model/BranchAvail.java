/*
 * Holds one branch's available quantity, its uom and date, plus address, phone and a
 * nonNetworkBranch flag; BranchAvailList wraps these for paging via ItemsProvider.
 */
package com.welviro.oetouch.model;

import java.util.Date;
import java.util.List;

import app.paging.ItemsProvider;

public class BranchAvail {
	
	private String branch;
	
	private String name;

	/**
	 * availQty is a primitive int, so an unset quantity reads 0 and cannot be told from a real
	 * zero; availDate may be null.
	 */
	private int availQty;
	
	private String availUom;
	
	private Date availDate;
	
	private Address address;
	
	private String phone;
	
	/**
	 * Defaults to false when the source never sets it.
	 */
	private boolean nonNetworkBranch;
	
	public Address getAddress() {
		return address;
	}

	public Date getAvailDate() {
		return availDate;
	}

	public int getAvailQty() {
		return availQty;
	}

	public String getAvailUom() {
		return availUom;
	}

	public String getBranch() {
		return branch;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public boolean isNonNetworkBranch() {
		return nonNetworkBranch;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public void setAvailDate(Date availDate) {
		this.availDate = availDate;
	}

	public void setAvailQty(int availQty) {
		this.availQty = availQty;
	}

	public void setAvailUom(String availUom) {
		this.availUom = availUom;
	}

	public void setBranch(String branch) {
		this.branch = branch;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNonNetworkBranch(boolean nonNetworkBranch) {
		this.nonNetworkBranch = nonNetworkBranch;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public static class BranchAvailList implements ItemsProvider<BranchAvail> {
		
		/**
		 * The list is a public field as well as a property, so code can read or replace it
		 * directly; getItems returns this same reference.
		 */
		public List<BranchAvail> availabilityList;

		public List<BranchAvail> getAvailabilityList() {
			return availabilityList;
		}

		@Override
		public List<BranchAvail> getItems() {
			return availabilityList;
		}

		public void setAvailabilityList(List<BranchAvail> availabilityList) {
			this.availabilityList = availabilityList;
		}
	}
}
