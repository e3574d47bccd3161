/*
 * Holds one item of a product group: its id, customer part number, description, default unit of
 * measure, image link, subgroup, quantity and sell-pack quantity. A nested list wrapper hands
 * these items to paging code through ItemsProvider.
 */
package com.welviro.oetouch.model;

import java.util.List;

import app.paging.ItemsProvider;

public class ProductGroupItem {
	private String id;
	private String customerPartNumber;
	private String description;
	private String defaultUom;
	private String imageUrl;
	private String subGroup;
	/**
	 * quantity and sellPackQty are Integers, so they can be null rather than 0. This differs from
	 * the int sellPackQty in ProductPackInfo.
	 */
	private Integer quantity;
	private Integer sellPackQty;

	public String getCustomerPartNumber() {
		return customerPartNumber;
	}

	public String getDefaultUom() {
		return defaultUom;
	}

	public String getDescription() {
		return description;
	}

	public String getId() {
		return id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public Integer getSellPackQty() {
		return sellPackQty;
	}

	public String getSubGroup() {
		return subGroup;
	}

	public void setCustomerPartNumber(String customerPartNumber) {
		this.customerPartNumber = customerPartNumber;
	}

	public void setDefaultUom(String defaultUom) {
		this.defaultUom = defaultUom;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public void setSellPackQty(Integer sellPackQty) {
		this.sellPackQty = sellPackQty;
	}

	public void setSubGroup(String subGroup) {
		this.subGroup = subGroup;
	}

	/**
	 * The wrapper offers only setItems and getItems. getItems returns the stored list, which is
	 * null until setItems runs.
	 */
	public static class ProductGroupItemList implements ItemsProvider<ProductGroupItem> {
		private List<ProductGroupItem> items;

		@Override
		public List<ProductGroupItem> getItems() {
			return items;
		}

		public void setItems(List<ProductGroupItem> items) {
			this.items = items;
		}
	}
}
