/*
 * Describes a branch with id, name, address, phone, hours and coordinates, and can be passed
 * through an Android Parcel via its JsonParcelable base. BranchList wraps a list of branches for
 * paging through ItemsProvider.
 */
package com.welviro.oetouch.model;

import android.os.Parcelable;

import com.welviro.sdk.util.JsonParcelable;

import java.util.List;

import app.paging.ItemsProvider;

import org.codehaus.jackson.annotate.JsonIgnore;

public class Branch extends JsonParcelable {
	
	@JsonIgnore
	public static Parcelable.Creator<Branch> CREATOR =
		JsonParcelable.creatorFor(Branch.class);

	private String branchId;

	private String name;

	private Address address;

	private String phone;

	private String weekdayHours;

	private String weekendHours;

	/**
	 * Coordinates are boxed Double, so a branch without a known position keeps null rather than
	 * 0.0.
	 */
	private Double longitude;

	private Double latitude;

	public Address getAddress() {
		return address;
	}

	public String getBranchId() {
		return branchId;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getWeekdayHours() {
		return weekdayHours;
	}

	public String getWeekendHours() {
		return weekendHours;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public void setBranchId(String branchId) {
		this.branchId = branchId;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	public void setName(String name) {
		this.name = name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setWeekdayHours(String weekdayHours) {
		this.weekdayHours = weekdayHours;
	}

	public void setWeekendHours(String weekendHours) {
		this.weekendHours = weekendHours;
	}

	public static class BranchList implements ItemsProvider<Branch> {
		private List<Branch> branches;

		public List<Branch> getBranches() {
			return branches;
		}

		/**
		 * Returns the same list object as getBranches, or null if none was set.
		 */
		@Override
		public List<Branch> getItems() {
			return branches;
		}

		public void setBranches(List<Branch> branches) {
			this.branches = branches;
		}

	}
}
