/*
 * Holds the data needed to create a new order: the ordering contact, shipping address and
 * instructions, dates, branches, status, notes and order lines. It is passed between Android
 * components as a Parcelable through JsonParcelable. Callers fill it through the setters, and
 * copyNonZeroLines produces a version with the empty lines removed. The order total and the bid
 * check are marked @JsonIgnore on their getters, so Jackson skips them when it writes JSON.
 */
package com.welviro.oetouch.model;

import android.os.Parcelable;

import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.JsonParcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Information needed to create a new order.
 */
public class OrderSubmittal extends JsonParcelable {
	@JsonIgnore
	public static final Parcelable.Creator<OrderSubmittal> CREATOR = creatorFor(OrderSubmittal.class);

	private String customerId;
	private String orderByFirstName;
	private String orderByLastName;
	private String orderByPhone;
	private String orderByEmail;
	private String orderByOverride;
	private Address shippingAddress;
	private String customerPo;
	private String releaseNumber;
	private Date requiredDate;
	private String shipVia;
	private String shipInstr;
	private String internalNotes;
	private String homeBranch;
	private String orderStatus;
	private String shipBranch;
	private Date bidFollowupDate;
	private String bidFollowupNotes;
	/**
	 * This list may be null or empty; copyNonZeroLines turns either case into an empty list in the
	 * copy.
	 */
	private List<OrderLine> orderLines;
	/**
	 * copyNonZeroLines never fills this field, so a copy reports 0.0 until setOrderTotal is called
	 * on it.
	 */
	private double orderTotal;

	/**
	 * The copy is shallow. shippingAddress, the Date fields and every kept OrderLine are the same
	 * objects as in the original, so changing one of them changes both; only the line list itself
	 * is new. For lines with quantities 2, 0 and 5, the copy's list holds the 2 and 5 lines in
	 * their original order. orderTotal stays 0.0 in the copy.
	 */
	public OrderSubmittal copyNonZeroLines() {
		// Create a new submittal and copy all fields except the order lines and the total
		OrderSubmittal copy = new OrderSubmittal();
		copy.customerId = this.customerId;
		copy.orderByFirstName = this.orderByFirstName;
		copy.orderByLastName = this.orderByLastName;
		copy.orderByPhone = this.orderByPhone;
		copy.orderByEmail = this.orderByEmail;
		copy.orderByOverride = this.orderByOverride;
		copy.shippingAddress = this.shippingAddress;
		copy.customerPo = this.customerPo;
		copy.releaseNumber = this.releaseNumber;
		copy.requiredDate = this.requiredDate;
		copy.shipVia = this.shipVia;
		copy.shipInstr = this.shipInstr;
		copy.internalNotes = this.internalNotes;
		copy.homeBranch = this.homeBranch;
		copy.orderStatus = this.orderStatus;
		copy.shipBranch = this.shipBranch;
		copy.bidFollowupDate = this.bidFollowupDate;
		copy.bidFollowupNotes = this.bidFollowupNotes;

		// Now copy the non-zero order lines
		List<OrderLine> newLines = new ArrayList<>();
		// When hasItems reports no items, the loop is skipped and the copy still gets an empty,
		// non-null list.
		if (CollectionUtils.hasItems(orderLines)) {
			for (OrderLine line : orderLines) {
				// Only a quantity exactly equal to zero is dropped; a small value such as 0.0001
				// counts as non-zero and is kept.
				if (line.getOrderQuantity() != 0.0) {
					newLines.add(line);
				}
			}
		}
		// The copy always receives its own list, so adding or removing lines on the copy leaves
		// this.orderLines unchanged.
		copy.orderLines = newLines;

		return copy;
	}

	public Date getBidFollowupDate() {
		return bidFollowupDate;
	}

	public String getBidFollowupNotes() {
		return bidFollowupNotes;
	}

	public String getCustomerId() {
		return customerId;
	}

	public String getCustomerPo() {
		return customerPo;
	}

	public String getHomeBranch() {
		return homeBranch;
	}

	public String getInternalNotes() {
		return internalNotes;
	}

	public String getOrderByEmail() {
		return orderByEmail;
	}

	public String getOrderByFirstName() {
		return orderByFirstName;
	}

	public String getOrderByLastName() {
		return orderByLastName;
	}

	public String getOrderByOverride() {
		return orderByOverride;
	}

	public String getOrderByPhone() {
		return orderByPhone;
	}

	public List<OrderLine> getOrderLines() {
		return orderLines;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	@JsonIgnore
	public double getOrderTotal() {
		return orderTotal;
	}

	public String getReleaseNumber() {
		return releaseNumber;
	}

	public Date getRequiredDate() {
		return requiredDate;
	}

	public String getShipBranch() {
		return shipBranch;
	}

	public String getShipInstr() {
		return shipInstr;
	}

	public String getShipVia() {
		return shipVia;
	}

	public Address getShippingAddress() {
		return shippingAddress;
	}

	@JsonIgnore
	public boolean isBid() {
		// True only when orderStatus is exactly "B-Bid", with case counted. Calling equals on the
		// literal means a null status gives false instead of throwing.
		return "B-Bid".equals(orderStatus);
	}

	public void setBidFollowupDate(Date bidFollowupDate) {
		this.bidFollowupDate = bidFollowupDate;
	}

	public void setBidFollowupNotes(String bidFollowupNotes) {
		this.bidFollowupNotes = bidFollowupNotes;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public void setCustomerPo(String customerPo) {
		this.customerPo = customerPo;
	}

	public void setHomeBranch(String homeBranch) {
		this.homeBranch = homeBranch;
	}

	public void setInternalNotes(String internalNotes) {
		this.internalNotes = internalNotes;
	}

	public void setOrderByEmail(String orderByEmail) {
		this.orderByEmail = orderByEmail;
	}

	public void setOrderByFirstName(String orderByFirstName) {
		this.orderByFirstName = orderByFirstName;
	}

	public void setOrderByLastName(String orderByLastName) {
		this.orderByLastName = orderByLastName;
	}

	public void setOrderByOverride(String orderByOverride) {
		this.orderByOverride = orderByOverride;
	}

	public void setOrderByPhone(String orderByPhone) {
		this.orderByPhone = orderByPhone;
	}

	/**
	 * The caller's list is stored as-is, so later changes the caller makes to that list show up
	 * here.
	 */
	public void setOrderLines(List<OrderLine> orderLines) {
		this.orderLines = orderLines;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public void setOrderTotal(double orderTotal) {
		this.orderTotal = orderTotal;
	}

	public void setReleaseNumber(String releaseNumber) {
		this.releaseNumber = releaseNumber;
	}

	public void setRequiredDate(Date requiredDate) {
		this.requiredDate = requiredDate;
	}

	public void setShipBranch(String shipBranch) {
		this.shipBranch = shipBranch;
	}

	public void setShipInstr(String shipInstr) {
		this.shipInstr = shipInstr;
	}

	public void setShipVia(String shipVia) {
		this.shipVia = shipVia;
	}

	public void setShippingAddress(Address shippingAddress) {
		this.shippingAddress = shippingAddress;
	}
}
