/*
 * Holds an order header read from JSON: customers and branches, dates, status flags, money
 * amounts, shipment tracking and the editable overrides. Jackson fills it through the setters.
 * Only arAge needs custom handling: setArAge takes the JSON key arAgeFlag, and ArAgeDeserializer
 * turns its numeric code into an ArAge value. OrderList wraps a list of orders so the paging layer
 * can read them through getItems.
 */
package com.welviro.oetouch.model;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import app.paging.ItemsProvider;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

public class Order {

	/**
	 * Turns the numeric age code into an ArAge value, mapping 1 through 6 in order from Future to
	 * OneTwenty. getValueAsInt(0) yields 0 when the token cannot be read as an int, and 0, like
	 * any other code outside 1 to 6, falls to the default branch.
	 */
	public static class ArAgeDeserializer extends JsonDeserializer<ArAge> {

		@Override
		public ArAge deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {

			ArAge arAge;
			switch (jp.getValueAsInt(0)) {
			case 1:
				arAge = ArAge.Future;
				break;
			case 2:
				arAge = ArAge.Current;
				break;
			case 3:
				arAge = ArAge.Thirty;
				break;
			case 4:
				arAge = ArAge.Sixty;
				break;
			case 5:
				arAge = ArAge.Ninety;
				break;
			case 6:
				arAge = ArAge.OneTwenty;
				break;
			// An unknown code gives null rather than an exception, so getArAge can return null and
			// callers must allow for it. Example: a code of 7, or a value that is not numeric,
			// both leave arAge null.
			default:
				arAge = null;
				break;
			}

			return arAge;
		}
	}

	/**
	 * getItems and getOrders return the same list reference, and both are null until setOrders
	 * runs.
	 */
	public static class OrderList implements ItemsProvider<Order> {

		private List<Order> orders;

		@Override
		public List<Order> getItems() {
			return orders;
		}

		public List<Order> getOrders() {
			return orders;
		}

		public void setOrders(List<Order> orders) {
			this.orders = orders;
		}
	}

	/**
	 * The constants are declared in the same order as codes 1 to 6 in ArAgeDeserializer. The
	 * mapping there is written case by case, not by ordinal, so reordering these constants would
	 * not change which code gives which value.
	 */
	public static enum ArAge {

		Future,

		Current,

		Thirty,

		Sixty,

		Ninety,

		OneTwenty
	}

	/**
	 * Primitive boolean and double fields default to false and 0.0, so a key missing from the JSON
	 * looks the same as an explicit false or zero. The String, Date and List fields stay null
	 * instead.
	 */
	private boolean allowQuoteApproval;
	private ArAge arAge;
	private double balance;
	private String billToCustomerId;
	private String billToCustomerName;
	private String customerPo;
	private double discountAmount;
	private String discountTerms;
	private boolean editNotAllowed;
	private boolean expiredBid;
	private double freightAmount;
	private double handlingAmount;
	private String internalNotes;
	private Date orderDate;
	private String orderId;
	/**
	 * The order's override values, an OrderOverrides whose copy method gives a field-by-field
	 * duplicate.
	 */
	private OrderOverrides orderOverrides;
	private String orderReleaseId;
	private String orderStatus;
	private String orderedBy;
	private String releaseNumber;
	private Date requestedDate;
	private String salesBranch;
	private String shipBranch;
	private Date shipDate;
	private String shipToCustomerId;
	private String shipToCustomerName;
	private String shipVia;
	/**
	 * Tracking records for the order; this stays null unless the JSON supplies a list.
	 */
	private List<ShipmentTrackingInfo> shipments;
	private String shippingInstructions;
	private String signature;
	private double subtotalAmount;
	private double taxAmount;
	private double total;
	private String updateOrderCompare;
	private String writer;

	public ArAge getArAge() {
		return arAge;
	}

	public double getBalance() {
		return balance;
	}

	public String getBillToCustomerId() {
		return billToCustomerId;
	}

	public String getBillToCustomerName() {
		return billToCustomerName;
	}

	public String getCustomerPo() {
		return customerPo;
	}

	public double getDiscountAmount() {
		return discountAmount;
	}

	public String getDiscountTerms() {
		return discountTerms;
	}

	public double getFreightAmount() {
		return freightAmount;
	}

	public double getHandlingAmount() {
		return handlingAmount;
	}

	public String getInternalNotes() {
		return internalNotes;
	}

	public Date getOrderDate() {
		return orderDate;
	}

	public String getOrderId() {
		return orderId;
	}

	public OrderOverrides getOrderOverrides() {
		return orderOverrides;
	}

	public String getOrderReleaseId() {
		return orderReleaseId;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public String getOrderedBy() {
		return orderedBy;
	}

	public String getReleaseNumber() {
		return releaseNumber;
	}

	public Date getRequestedDate() {
		return requestedDate;
	}

	public String getSalesBranch() {
		return salesBranch;
	}

	public String getShipBranch() {
		return shipBranch;
	}

	public Date getShipDate() {
		return shipDate;
	}

	public String getShipToCustomerId() {
		return shipToCustomerId;
	}

	public String getShipToCustomerName() {
		return shipToCustomerName;
	}

	public String getShipVia() {
		return shipVia;
	}

	public List<ShipmentTrackingInfo> getShipments() {
		return shipments;
	}

	public String getShippingInstructions() {
		return shippingInstructions;
	}

	public String getSignature() {
		return signature;
	}

	public double getSubtotalAmount() {
		return subtotalAmount;
	}

	public double getTaxAmount() {
		return taxAmount;
	}

	public double getTotal() {
		return total;
	}

	public String getUpdateOrderCompare() {
		return updateOrderCompare;
	}

	public String getWriter() {
		return writer;
	}

	public boolean isAllowQuoteApproval() {
		return allowQuoteApproval;
	}

	public boolean isEditNotAllowed() {
		return editNotAllowed;
	}

	public boolean isExpiredBid() {
		return expiredBid;
	}

	public void setAllowQuoteApproval(boolean allowQuoteApproval) {
		this.allowQuoteApproval = allowQuoteApproval;
	}

	/**
	 * The JSON key is arAgeFlag, not arAge, and ArAgeDeserializer converts its value before it
	 * reaches this setter; a code of 3, for example, arrives here as ArAge.Thirty.
	 */
	@JsonProperty("arAgeFlag")
	@JsonDeserialize(using = ArAgeDeserializer.class)
	public void setArAge(ArAge arAge) {
		this.arAge = arAge;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public void setBillToCustomerId(String billToCustomerId) {
		this.billToCustomerId = billToCustomerId;
	}

	public void setBillToCustomerName(String billToCustomerName) {
		this.billToCustomerName = billToCustomerName;
	}

	public void setCustomerPo(String customerPo) {
		this.customerPo = customerPo;
	}

	public void setDiscountAmount(double discountAmount) {
		this.discountAmount = discountAmount;
	}

	public void setDiscountTerms(String discountTerms) {
		this.discountTerms = discountTerms;
	}

	public void setEditNotAllowed(boolean editNotAllowed) {
		this.editNotAllowed = editNotAllowed;
	}

	public void setExpiredBid(boolean expiredBid) {
		this.expiredBid = expiredBid;
	}

	public void setFreightAmount(double freightAmount) {
		this.freightAmount = freightAmount;
	}

	public void setHandlingAmount(double handlingAmount) {
		this.handlingAmount = handlingAmount;
	}

	public void setInternalNotes(String internalNotes) {
		this.internalNotes = internalNotes;
	}

	public void setOrderDate(Date orderDate) {
		this.orderDate = orderDate;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setOrderOverrides(OrderOverrides orderOverrides) {
		this.orderOverrides = orderOverrides;
	}

	public void setOrderReleaseId(String orderReleaseId) {
		this.orderReleaseId = orderReleaseId;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public void setOrderedBy(String orderedBy) {
		this.orderedBy = orderedBy;
	}

	public void setReleaseNumber(String releaseNumber) {
		this.releaseNumber = releaseNumber;
	}

	public void setRequestedDate(Date requestedDate) {
		this.requestedDate = requestedDate;
	}

	public void setSalesBranch(String salesBranch) {
		this.salesBranch = salesBranch;
	}

	public void setShipBranch(String shipBranch) {
		this.shipBranch = shipBranch;
	}

	public void setShipDate(Date shipDate) {
		this.shipDate = shipDate;
	}

	public void setShipToCustomerId(String shipToCustomerId) {
		this.shipToCustomerId = shipToCustomerId;
	}

	public void setShipToCustomerName(String shipToCustomerName) {
		this.shipToCustomerName = shipToCustomerName;
	}

	public void setShipVia(String shipVia) {
		this.shipVia = shipVia;
	}

	public void setShipments(List<ShipmentTrackingInfo> shipments) {
		this.shipments = shipments;
	}

	public void setShippingInstructions(String shippingInstructions) {
		this.shippingInstructions = shippingInstructions;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setSubtotalAmount(double subtotalAmount) {
		this.subtotalAmount = subtotalAmount;
	}

	public void setTaxAmount(double taxAmount) {
		this.taxAmount = taxAmount;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	public void setUpdateOrderCompare(String updateOrderCompare) {
		this.updateOrderCompare = updateOrderCompare;
	}

	public void setWriter(String writer) {
		this.writer = writer;
	}

}
