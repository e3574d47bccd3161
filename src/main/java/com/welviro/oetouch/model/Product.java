/*
 * Holds one product as read from JSON. It includes identifiers, descriptions, a unit-of-measure
 * table, codes, image links and messages, quantity breaks and secondary UPCs. It also holds nested
 * availability, price, cost, specification, pack and reorder-pad objects, plus lists of required
 * and related products. Several accessors rename JSON keys with @JsonProperty: custPN, id,
 * upcCodes and reorderPad. ProductList wraps one page of products with its PagingInfo, so paging
 * code can reach both through ItemsProvider and PagedListResult.
 */
package com.welviro.oetouch.model;

import com.welviro.sdk.model.PagingInfo;
import com.welviro.sdk.util.JsonModel;

import java.util.List;

import app.paging.ItemsProvider;
import app.paging.PagedListResult;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Represents a product, including all relevant details and pricing information.
 */
@JsonModel
public class Product {
	/**
	 * The annotated getter maps objectId to the JSON key "id". It is a separate field from
	 * productId and partNumber.
	 */
	protected String objectId;
	protected String productId;
	protected String partNumber;
	protected String description;
	protected String alternateDescription;
	protected ProductUOMTable uomTable;

	protected String keywords;
	protected String catalogNumber;
	protected String upc;
	protected String imageURL;
	protected String thumbnailURL;
	protected String reminderMessage;
	protected String nonstockMessage;
	/**
	 * Every list and nested-object field stays null until set, so callers must check for null
	 * before iterating or dereferencing.
	 */
	protected List<QtyBreak> qtyBreaks;
	protected String customerPartNumber;
	protected List<UPC> secondaryUPCs;
	protected ProductAvailability availability;
	protected ProductPrice price;
	protected ProductCost cost;
	protected ProductSpecifications specifications;
	protected ProductPackInfo packInfo;
	protected ReorderPadInfo reorderPadInfo;
	protected List<RelatedProduct> requiredProducts;
	protected List<RelatedProduct> relatedProducts;

	public String getAlternateDescription() {
		return alternateDescription;
	}

	public ProductAvailability getAvailability() {
		return availability;
	}

	public String getCatalogNumber() {
		return catalogNumber;
	}

	public ProductCost getCost() {
		return cost;
	}

	/**
	 * The key "custPN" is declared on both the getter and the setter, so reading and writing use
	 * the same name.
	 */
	@JsonProperty("custPN")
	public String getCustomerPartNumber() {
		return customerPartNumber;
	}

	public String getDescription() {
		return description;
	}

	public String getImageURL() {
		return imageURL;
	}

	public String getKeywords() {
		return keywords;
	}

	public String getNonstockMessage() {
		return nonstockMessage;
	}

	/**
	 * The key "id" is given on the getter only; setObjectId carries no annotation.
	 */
	@JsonProperty("id")
	public String getObjectId() {
		return objectId;
	}

	public ProductPackInfo getPackInfo() {
		return packInfo;
	}

	public String getPartNumber() {
		return partNumber;
	}

	public ProductPrice getPrice() {
		return price;
	}

	public String getProductId() {
		return productId;
	}

	public List<QtyBreak> getQtyBreaks() {
		return qtyBreaks;
	}

	public List<RelatedProduct> getRelatedProducts() {
		return relatedProducts;
	}

	public String getReminderMessage() {
		return reminderMessage;
	}

	public ReorderPadInfo getReorderPadInfo() {
		return reorderPadInfo;
	}

	public List<RelatedProduct> getRequiredProducts() {
		return requiredProducts;
	}

	/**
	 * The key "upcCodes" is given on the getter only; setSecondaryUPCs carries no annotation.
	 */
	@JsonProperty("upcCodes")
	public List<UPC> getSecondaryUPCs() {
		return secondaryUPCs;
	}

	public ProductSpecifications getSpecifications() {
		return specifications;
	}

	public String getThumbnailURL() {
		return thumbnailURL;
	}

	public ProductUOMTable getUomTable() {
		return uomTable;
	}

	public String getUpc() {
		return upc;
	}

	public void setAlternateDescription(String alternateDescription) {
		this.alternateDescription = alternateDescription;
	}

	public void setAvailability(ProductAvailability availability) {
		this.availability = availability;
	}

	public void setCatalogNumber(String catalogNumber) {
		this.catalogNumber = catalogNumber;
	}

	public void setCost(ProductCost cost) {
		this.cost = cost;
	}

	@JsonProperty("custPN")
	public void setCustomerPartNumber(String customerPartNumber) {
		this.customerPartNumber = customerPartNumber;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public void setNonstockMessage(String nonstockMessage) {
		this.nonstockMessage = nonstockMessage;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public void setPackInfo(ProductPackInfo packInfo) {
		this.packInfo = packInfo;
	}

	public void setPartNumber(String partNumber) {
		this.partNumber = partNumber;
	}

	public void setPrice(ProductPrice price) {
		this.price = price;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setQtyBreaks(List<QtyBreak> qtyBreaks) {
		this.qtyBreaks = qtyBreaks;
	}

	public void setRelatedProducts(List<RelatedProduct> relatedProducts) {
		this.relatedProducts = relatedProducts;
	}

	public void setReminderMessage(String reminderMessage) {
		this.reminderMessage = reminderMessage;
	}

	/**
	 * Here the annotation is on the setter only, so "reorderPad" is the key when reading.
	 * getReorderPadInfo carries no annotation.
	 */
	@JsonProperty("reorderPad")
	public void setReorderPadInfo(ReorderPadInfo reorderPadInfo) {
		this.reorderPadInfo = reorderPadInfo;
	}

	public void setRequiredProducts(List<RelatedProduct> requiredProducts) {
		this.requiredProducts = requiredProducts;
	}

	public void setSecondaryUPCs(List<UPC> secondaryUPCs) {
		this.secondaryUPCs = secondaryUPCs;
	}

	public void setSpecifications(ProductSpecifications specifications) {
		this.specifications = specifications;
	}

	public void setThumbnailURL(String thumbnailURL) {
		this.thumbnailURL = thumbnailURL;
	}

	public void setUomTable(ProductUOMTable uomTable) {
		this.uomTable = uomTable;
	}

	public void setUpc(String upc) {
		this.upc = upc;
	}

	/**
	 * getItems and getProducts return the same list. The paging details arrive under the key
	 * "paging", set by the annotation on setPagingInfo.
	 */
	public static class ProductList implements ItemsProvider<Product>, PagedListResult {
		private List<Product> products;
		private PagingInfo pagingInfo;

		@Override
		public List<Product> getItems() {
			return products;
		}

		@Override
		public PagingInfo getPagingInfo() {
			return pagingInfo;
		}

		public List<Product> getProducts() {
			return products;
		}

		@JsonProperty("paging")
		public void setPagingInfo(PagingInfo pagingInfo) {
			this.pagingInfo = pagingInfo;
		}

		public void setProducts(List<Product> products) {
			this.products = products;
		}
	}
}
