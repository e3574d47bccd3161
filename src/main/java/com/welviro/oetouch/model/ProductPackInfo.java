/*
 * Holds a product's sell-pack quantity and that pack's unit of measure.
 */
package com.welviro.oetouch.model;

public class ProductPackInfo {
	/**
	 * This is a primitive int, so it reads 0 when never set.
	 */
	private int sellPackQty;
	private String sellPackUOM;

	public int getSellPackQty() {
		return sellPackQty;
	}

	public String getSellPackUOM() {
		return sellPackUOM;
	}

	public void setSellPackQty(int sellPackQty) {
		this.sellPackQty = sellPackQty;
	}

	public void setSellPackUOM(String sellPackUOM) {
		this.sellPackUOM = sellPackUOM;
	}
}
