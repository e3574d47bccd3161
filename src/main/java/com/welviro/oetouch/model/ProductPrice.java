/*
 * Holds a product's price, list price, unit price, unit of measure and price-per-quantity count.
 */
package com.welviro.oetouch.model;

public class ProductPrice {
	/**
	 * Every numeric field is boxed and starts as null. Callers must check a value before unboxing
	 * it, or a NullPointerException follows.
	 */
	private Double price;
	private Integer pricePerQty;
	private Double listPrice;
	private String uom;
	private Double unitPrice;

	public Double getListPrice() {
		return listPrice;
	}

	public Double getPrice() {
		return price;
	}

	public Integer getPricePerQty() {
		return pricePerQty;
	}

	public Double getUnitPrice() {
		return unitPrice;
	}

	public String getUom() {
		return uom;
	}

	public void setListPrice(Double listPrice) {
		this.listPrice = listPrice;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public void setPricePerQty(Integer pricePerQty) {
		this.pricePerQty = pricePerQty;
	}

	public void setUnitPrice(Double unitPrice) {
		this.unitPrice = unitPrice;
	}

	public void setUom(String uom) {
		this.uom = uom;
	}
}
