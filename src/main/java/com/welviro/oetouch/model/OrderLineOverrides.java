/*
 * Holds the changes requested for one order line: basis name, formula, price, product comment,
 * quantity, and the clear-price and delete-product flags, together with a lineItemId.
 */
package com.welviro.oetouch.model;

import com.welviro.sdk.util.JsonModel;

import org.codehaus.jackson.annotate.JsonIgnore;

@JsonModel
public class OrderLineOverrides {

	private String basisName;
	private String formula;
	/**
	 * Double rather than double, so a missing price is distinct from a price of zero, whereas
	 * quantity is an int that reads 0 when unset.
	 */
	private Double price;
	private String productComment;
	private int quantity;
	private String lineItemId;
	private boolean clearPrice;

	private boolean deleteProduct;

	private double gpCogs;
	
	private double gpComm;

	public String getBasisName() {
		return basisName;
	}

	public boolean getClearPrice() {
		return clearPrice;
	}

	public boolean getDeleteProduct() {
		return deleteProduct;
	}

	public String getFormula() {
		return formula;
	}

	@JsonIgnore
	public double getGpCogs() {
		return gpCogs;
	}

	@JsonIgnore
	public double getGpComm() {
		return gpComm;
	}

	public String getLineItemId() {
		return lineItemId;
	}

	public Double getPrice() {
		return price;
	}

	public String getProductComment() {
		return productComment;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setBasisName(String basisName) {
		this.basisName = basisName;
	}

	public void setClearPrice(boolean clearPrice) {
		this.clearPrice = clearPrice;
	}

	public void setDeleteProduct(boolean deleteProduct) {
		this.deleteProduct = deleteProduct;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	@JsonIgnore
	public void setGpCogs(double gpCogs) {
		this.gpCogs = gpCogs;
	}

	@JsonIgnore
	public void setGpComm(double gpComm) {
		this.gpComm = gpComm;
	}

	public void setLineItemId(String lineItemId) {
		this.lineItemId = lineItemId;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public void setProductComment(String productComment) {
		this.productComment = productComment;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
