/*
 * Carries one price-override request and, later, its answer in the same object. The caller sets
 * the product, customer, branch, quantity, cost figures, cost type and the desired price, GP,
 * basis or formula. The result fields then hold the updated price and GP values, the release and
 * line ids, whether the change is allowed and a message. Override and result amounts are Doubles,
 * so an unset value stays null and stays distinct from 0.0. quantity and costType are primitives
 * that default to 0.
 */
package com.welviro.oetouch.model;

import com.welviro.sdk.util.JsonModel;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Price override information for a product or cart item.
 */
@JsonModel
public class PriceOverride {
	@JsonIgnore
	private long cartItemId;

	private String productId;
	private String customerId;
	private String branchId;

	// Request inputs
	private int quantity;
	private Double cost;
	private Double cogsCost;
	private Double commCost;
	/**
	 * setCostTypeIsCOGS sets this to 1 or 2, and it stays 0 if no setter has run. setCostType
	 * accepts any int without checking it.
	 */
	private int costType;
	/**
	 * The override inputs are nullable, so any of priceOverride, gpOverride, basis or formula can
	 * be left unset.
	 */
	private Double priceOverride;
	private Double gpOverride;
	private String basis;
	private String formula;

	// Response values
	private Double updatedPrice;
	private Double updatedGP;
	private Double updatedGPCogsCost;
	private Double updatedGPCommCost;
	private Double updatedUnitPrice;

	private String releaseId;
	private String lineItemId;
	/**
	 * False until a response or a caller sets it.
	 */
	private boolean changeAllowed;
	private String message;

	public String getBasis() {
		return basis;
	}

	public String getBranchId() {
		return branchId;
	}

	public long getCartItemId() {
		return cartItemId;
	}

	public Double getCogsCost() {
		return cogsCost;
	}

	public Double getCommCost() {
		return commCost;
	}

	public Double getCost() {
		return cost;
	}

	public int getCostType() {
		return costType;
	}

	public String getCustomerId() {
		return customerId;
	}

	public String getFormula() {
		return formula;
	}

	public Double getGpOverride() {
		return gpOverride;
	}

	public String getLineItemId() {
		return lineItemId;
	}

	public String getMessage() {
		return message;
	}

	public Double getPriceOverride() {
		return priceOverride;
	}

	public String getProductId() {
		return productId;
	}

	public int getQuantity() {
		return quantity;
	}

	public String getReleaseId() {
		return releaseId;
	}

	public Double getUpdatedGP() {
		return updatedGP;
	}

	public Double getUpdatedGPCogsCost() {
		return updatedGPCogsCost;
	}

	public Double getUpdatedGPCommCost() {
		return updatedGPCommCost;
	}

	public Double getUpdatedPrice() {
		return updatedPrice;
	}

	public Double getUpdatedUnitPrice() {
		return updatedUnitPrice;
	}

	public boolean isChangeAllowed() {
		return changeAllowed;
	}

	public void setBasis(String basis) {
		this.basis = basis;
	}

	public void setBranchId(String branchId) {
		this.branchId = branchId;
	}

	public void setCartItemId(long cartItemId) {
		this.cartItemId = cartItemId;
	}

	public void setChangeAllowed(boolean changeAllowed) {
		this.changeAllowed = changeAllowed;
	}

	public void setCogsCost(Double cogsCost) {
		this.cogsCost = cogsCost;
	}

	public void setCommCost(Double commCost) {
		this.commCost = commCost;
	}

	public void setCost(Double cost) {
		this.cost = cost;
	}

	public void setCostType(int costType) {
		this.costType = costType;
	}

	@JsonIgnore
	public void setCostTypeIsCOGS(boolean isCogs) {
		this.costType = isCogs ? 1 : 2;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public void setGpOverride(Double gpOverride) {
		this.gpOverride = gpOverride;
	}

	public void setLineItemId(String lineItemId) {
		this.lineItemId = lineItemId;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPriceOverride(Double priceOverride) {
		this.priceOverride = priceOverride;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setReleaseId(String releaseId) {
		this.releaseId = releaseId;
	}

	public void setUpdatedGP(Double updatedGP) {
		this.updatedGP = updatedGP;
	}

	public void setUpdatedGPCogsCost(Double updatedGPCogsCost) {
		this.updatedGPCogsCost = updatedGPCogsCost;
	}

	public void setUpdatedGPCommCost(Double updatedGPCommCost) {
		this.updatedGPCommCost = updatedGPCommCost;
	}

	public void setUpdatedPrice(Double updatedPrice) {
		this.updatedPrice = updatedPrice;
	}

	public void setUpdatedUnitPrice(Double updatedUnitPrice) {
		this.updatedUnitPrice = updatedUnitPrice;
	}
}
