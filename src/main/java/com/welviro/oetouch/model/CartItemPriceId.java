/*
 * Holds productId, quantity, cartId and parentCartId for one item, mirroring the same-named fields
 * of CartItemPrice, and CartItemPriceIdList groups such items with a single shipBranch.
 */
package com.welviro.oetouch.model;

import java.util.List;

public class CartItemPriceId {

	private String productId;
	private int quantity;
	private String cartId;
	private String parentCartId;
	
	public String getCartId() {
		return cartId;
	}
	public String getParentCartId() {
		return parentCartId;
	}
	public String getProductId() {
		return productId;
	}
	public int getQuantity() {
		return quantity;
	}
	public void setCartId(String cartId) {
		this.cartId = cartId;
	}
	public void setParentCartId(String parentCartId) {
		this.parentCartId = parentCartId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	/**
	 * Unlike the other list wrappers here it does not implement ItemsProvider, though it exposes
	 * getItems; shipBranch is one value for the whole list, not per item.
	 */
	public static class CartItemPriceIdList {
		private List<CartItemPriceId> items;
		private String shipBranch;

		public List<CartItemPriceId> getItems() {
			return items;
		}

		public String getShipBranch() {
			return shipBranch;
		}

		public void setItems(List<CartItemPriceId> items) {
			this.items = items;
		}

		public void setShipBranch(String shipBranch) {
			this.shipBranch = shipBranch;
		}
	}
}
