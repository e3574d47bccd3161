/*
 * Holds one order line read from JSON: product, quantities and units, availability, pricing, cost
 * bases and line overrides. CREATOR lets a line be passed as an Android Parcelable through
 * JsonParcelable. productId also marks the kind of line: the four is...Line methods compare it
 * with fixed values to tell job management, nonstock, comment and subtotal lines from product
 * lines. @JsonIgnore on several accessors keeps those values out of Jackson's JSON output.
 */
package com.welviro.oetouch.model;

import android.os.Parcelable;

import com.welviro.sdk.util.JsonParcelable;

import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class OrderLine extends JsonParcelable {

	@JsonIgnore
	public static final Parcelable.Creator<OrderLine> CREATOR = JsonParcelable.creatorFor(OrderLine.class);

	private String availComment;
	private String availCustomMessage;
	private Date availDate;
	private double availQuantity;
	/**
	 * availType, orderUomQty, pricePerQty and sellPackQty are primitive ints and stay 0 when
	 * absent. priceOverride, by contrast, is a Boolean that can also be null, giving three states.
	 */
	private int availType;
	private String availUom;
	private String basisName;
	private List<String> basisNames;
	private long cartId;
	private String cogsBasis;
	private double cogsCost;
	private String commBasis;
	private double commCost;
	private String customerPartNumber;
	private String defaultUom;
	private double extendedPrice;
	private String formula;
	private double gpCogs;
	private double gpComm;
	private String lineItemId;
	private OrderLineOverrides lineOverrides;
	/**
	 * orderQuantity and shipQuantity are doubles, so they can hold fractional amounts, unlike the
	 * int pack and unit quantities.
	 */
	private double orderQuantity;
	private String orderUom;
	private int orderUomQty;
	private String parentLineItemId;
	private Boolean priceOverride;
	private int pricePerQty;
	private String priceUom;
	private String productComment;
	private String productDescription;
	private String productId;
	private int sellPackQty;
	private String serialNumbers;
	private double shipQuantity;
	private String stockStatus;
	private String thumbnailURL;
	private double unitPrice;

	@JsonIgnore
	public String getAvailComment() {
		return availComment;
	}

	public String getAvailCustomMessage() {
		return availCustomMessage;
	}

	public Date getAvailDate() {
		return availDate;
	}

	public double getAvailQuantity() {
		return availQuantity;
	}

	@JsonIgnore
	public int getAvailType() {
		return availType;
	}

	public String getAvailUom() {
		return availUom;
	}

	public String getBasisName() {
		return basisName;
	}

	public List<String> getBasisNames() {
		return basisNames;
	}

	@JsonIgnore
	public long getCartId() {
		return cartId;
	}

	public String getCogsBasis() {
		return cogsBasis;
	}

	public double getCogsCost() {
		return cogsCost;
	}

	public String getCommBasis() {
		return commBasis;
	}

	public double getCommCost() {
		return commCost;
	}

	public String getCustomerPartNumber() {
		return customerPartNumber;
	}

	public String getDefaultUom() {
		return defaultUom;
	}

	public double getExtendedPrice() {
		return extendedPrice;
	}

	public String getFormula() {
		return formula;
	}

	public double getGpCogs() {
		return gpCogs;
	}

	public double getGpComm() {
		return gpComm;
	}

	public String getLineItemId() {
		return lineItemId;
	}

	public OrderLineOverrides getLineOverrides() {
		return lineOverrides;
	}

	public double getOrderQuantity() {
		return orderQuantity;
	}

	public String getOrderUom() {
		return orderUom;
	}

	@JsonIgnore
	public int getOrderUomQty() {
		return orderUomQty;
	}

	public String getParentLineItemId() {
		return parentLineItemId;
	}

	public Boolean getPriceOverride() {
		return priceOverride;
	}

	public int getPricePerQty() {
		return pricePerQty;
	}

	public String getPriceUom() {
		return priceUom;
	}

	public String getProductComment() {
		return productComment;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public String getProductId() {
		return productId;
	}

	public int getSellPackQty() {
		return sellPackQty;
	}

	public String getSerialNumbers() {
		return serialNumbers;
	}

	public double getShipQuantity() {
		return shipQuantity;
	}

	public String getStockStatus() {
		return stockStatus;
	}

	public String getThumbnailURL() {
		return thumbnailURL;
	}

	public double getUnitPrice() {
		return unitPrice;
	}

	/**
	 * True when productId begins with L#, checked case-sensitively. The null test comes first, so
	 * a missing productId returns false instead of throwing. Example: L#120 gives true, l#120
	 * gives false.
	 */
	@JsonIgnore
	public boolean isJobManagementLine() {
		return productId != null && productId.startsWith("L#");
	}

	@JsonIgnore
	public boolean isNonstockLine() {
		// Exact match against the marker string. The literal is on the left, so a null productId
		// returns false.
		return "***ProductNotFound***".equals(productId);
	}

	@JsonIgnore
	public boolean isOrderCommentLine() {
		// Only the exact one-letter id C qualifies; c or CX do not. No productId can pass more
		// than one of these four tests, because the exact markers differ from each other and none
		// of them starts with L#.
		return "C".equals(productId);
	}

	@JsonIgnore
	public boolean isSubtotalLine() {
		// Exact match on S, case-sensitive and null-safe like the other marker checks.
		return "S".equals(productId);
	}

	public void setAvailComment(String availComment) {
		this.availComment = availComment;
	}

	public void setAvailCustomMessage(String availCustomMessage) {
		this.availCustomMessage = availCustomMessage;
	}

	public void setAvailDate(Date availDate) {
		this.availDate = availDate;
	}

	public void setAvailQuantity(double availQuantity) {
		this.availQuantity = availQuantity;
	}

	public void setAvailType(int availType) {
		this.availType = availType;
	}

	public void setAvailUom(String availUom) {
		this.availUom = availUom;
	}

	public void setBasisName(String basisName) {
		this.basisName = basisName;
	}

	public void setBasisNames(List<String> basisNames) {
		this.basisNames = basisNames;
	}

	@JsonIgnore
	public void setCartId(long cartId) {
		this.cartId = cartId;
	}

	public void setCogsBasis(String cogsBasis) {
		this.cogsBasis = cogsBasis;
	}

	public void setCogsCost(double cogsCost) {
		this.cogsCost = cogsCost;
	}

	public void setCommBasis(String commBasis) {
		this.commBasis = commBasis;
	}

	public void setCommCost(double commCost) {
		this.commCost = commCost;
	}

	public void setCustomerPartNumber(String customerPartNumber) {
		this.customerPartNumber = customerPartNumber;
	}

	public void setDefaultUom(String defaultUom) {
		this.defaultUom = defaultUom;
	}

	public void setExtendedPrice(double extendedPrice) {
		this.extendedPrice = extendedPrice;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public void setGpCogs(double gpCogs) {
		this.gpCogs = gpCogs;
	}

	public void setGpComm(double gpComm) {
		this.gpComm = gpComm;
	}

	public void setLineItemId(String lineItemId) {
		this.lineItemId = lineItemId;
	}

	public void setLineOverrides(OrderLineOverrides lineOverrides) {
		this.lineOverrides = lineOverrides;
	}

	public void setOrderQuantity(double orderQuantity) {
		this.orderQuantity = orderQuantity;
	}

	public void setOrderUom(String orderUom) {
		this.orderUom = orderUom;
	}

	public void setOrderUomQty(int orderUomQty) {
		this.orderUomQty = orderUomQty;
	}

	public void setParentLineItemId(String parentLineItemId) {
		this.parentLineItemId = parentLineItemId;
	}

	public void setPriceOverride(Boolean priceOverride) {
		this.priceOverride = priceOverride;
	}

	public void setPricePerQty(int pricePerQty) {
		this.pricePerQty = pricePerQty;
	}

	public void setPriceUom(String priceUom) {
		this.priceUom = priceUom;
	}

	public void setProductComment(String productComment) {
		this.productComment = productComment;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setSellPackQty(int sellPackQty) {
		this.sellPackQty = sellPackQty;
	}

	public void setSerialNumbers(String serialNumbers) {
		this.serialNumbers = serialNumbers;
	}

	public void setShipQuantity(double shipQuantity) {
		this.shipQuantity = shipQuantity;
	}

	public void setStockStatus(String stockStatus) {
		this.stockStatus = stockStatus;
	}

	public void setThumbnailURL(String thumbnailURL) {
		this.thumbnailURL = thumbnailURL;
	}

	public void setUnitPrice(double unitPrice) {
		this.unitPrice = unitPrice;
	}

}
