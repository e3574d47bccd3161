/*
 * Holds one account's profile, ordering defaults and permission flags as a bean that Jackson fills
 * through its setters. The two sort-order setters go through the nested ProdSortDeserializer,
 * which turns text labels into ProductManager.ProductSortOrder values. The constructor presets
 * most Boolean flags to FALSE and the session timeout to 0, so those getters return a value before
 * any JSON arrives; the other object fields start as null. getDefaultBranch and
 * updateDefaultShipBranch share the authorizedBranches list and read or rewrite the default flag
 * on its AuthBranch entries. After updateDefaultShipBranch(id), getDefaultBranch returns the first
 * entry with that id.
 */
package com.welviro.oetouch.model;

import com.welviro.oetouch.managers.ProductManager;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.JsonModel;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

@JsonModel
public class User {

	/**
	 * Presets eleven Boolean flags to FALSE and sessionTimeout to 0L. priceChangeAllowed and
	 * useBillToAsDfltShipTo are not preset and stay null, as do the Integer, String, list and sort
	 * fields, so callers that unbox those must handle null. The presets are only starting values:
	 * the matching setters accept null and store it as given.
	 */
	public  User() {
		emailAllowed = Boolean.FALSE;
		showPromos = Boolean.FALSE;
		hideHistory = Boolean.FALSE;
		hideARInquiry = Boolean.FALSE;
		productNotFoundAllowed = Boolean.FALSE;
		editShipToRestricted = Boolean.FALSE;
		hideAccountReview = Boolean.FALSE;
		disableOrderSubmit = Boolean.FALSE;
		hideOrderStatus = Boolean.FALSE;
		sessionTimeout = 0L;
		creditsAllowed = Boolean.FALSE;
		useOrderApproval = Boolean.FALSE;
	}


	public Address getAddress() {
		return address;
	}


	/**
	 * Returns the stored list itself, so edits made through it change what getDefaultBranch and
	 * updateDefaultShipBranch see.
	 */
	public List<AuthBranch> getAuthorizedBranches() {
		return authorizedBranches;
	}



	public List<AuthorizedBuyer> getAuthorizedBuyers() {
		return authorizedBuyers;
	}



	public String getBillToEmail() {
		return billToEmail;
	}



	public String getBillToPhone() {
		return billToPhone;
	}



	public String getContactFirstName() {
		return contactFirstName;
	}



	public String getContactId() {
		return contactId;
	}



	public String getContactLastName() {
		return contactLastName;
	}






	public Boolean getCreditsAllowed() {
		return creditsAllowed;
	}



	public String getCustomerId() {
		return customerId;
	}



	public String getCustomerName() {
		return customerName;
	}



	/**
	 * Scans authorizedBranches in list order and returns the first entry whose isDefault() is
	 * true. It returns null when CollectionUtils.hasItems reports no items or when no entry is
	 * flagged; for example, with [A, B(default), C(default)] it returns B.
	 */
	public AuthBranch getDefaultBranch() {

		AuthBranch b = null;
		if (CollectionUtils.hasItems(authorizedBranches)) {
			for (AuthBranch ab : authorizedBranches) {
				if (ab.isDefault()) {
					b = ab;
					break;
				}
			}
		}

		return b;

	}



	public ProductManager.ProductSortOrder getDefaultDrillProductSort() {
		return defaultDrillProductSort;
	}



	public String getDefaultPO() {
		return defaultPO;
	}



	public ProductManager.ProductSortOrder getDefaultProductSort() {
		return defaultProductSort;
	}



	public String getDefaultRelease() {
		return defaultRelease;
	}



	public String getDefaultShipInstructions() {
		return defaultShipInstructions;
	}




	/**
	 * Not preset by the constructor, so this is null until setDefaultShipToIndex runs, and
	 * unboxing it to int without a check throws NullPointerException.
	 */
	public Integer getDefaultShipToIndex() {
		return defaultShipToIndex;
	}



	public Boolean getDisableOrderSubmit() {
		return disableOrderSubmit;
	}



	public Boolean getEditShipToRestricted() {
		return editShipToRestricted;
	}



	public String getEmail() {
		return email;
	}



	public Boolean getEmailAllowed() {
		return emailAllowed;
	}



	public String getFeedbackEmail() {
		return feedbackEmail;
	}



	public GroupViewOnlyStatus getGroupViewOnlyStatus() {
		return groupViewOnlyStatus;
	}



	public Boolean getHideARInquiry() {
		return hideARInquiry;
	}



	public Boolean getHideAccountReview() {
		return hideAccountReview;
	}



	public Boolean getHideHistory() {
		return hideHistory;
	}



	public Boolean getHideOrderStatus() {
		return hideOrderStatus;
	}



	public String getHomeBranch() {
		return homeBranch;
	}



	public String getInsideSalesperson() {
		return insideSalesperson;
	}



	public List<OrderView> getOrderViews() {
		return orderViews;
	}



	public String getOutsideSalesperson() {
		return outsideSalesperson;
	}



	public String getPhone() {
		return phone;
	}



	public String getPoRelRequired() {
		return poRelRequired;
	}



	/**
	 * One of the two Boolean flags the constructor leaves unset, so a value the JSON never
	 * supplied reads as null rather than FALSE.
	 */
	public Boolean getPriceChangeAllowed() {
		return priceChangeAllowed;
	}



	public Integer getPricingDigits() {
		return pricingDigits;
	}



	public Boolean getProductNotFoundAllowed() {
		return productNotFoundAllowed;
	}



	public Integer getRequiredDays() {
		return requiredDays;
	}



	public String getSellPackRule() {
		return sellPackRule;
	}



	/**
	 * Starts at 0L from the constructor and becomes null only if setSessionTimeout(null) is
	 * called.
	 */
	public Long getSessionTimeout() {
		return sessionTimeout;
	}



	public List<Customer> getShipTos() {
		return shipTos;
	}



	public Boolean getShowPromos() {
		return showPromos;
	}



	public List<String> getStandardComments() {
		return standardComments;
	}



	/**
	 * Like getPriceChangeAllowed, this is null until set, because the constructor does not preset
	 * it.
	 */
	public Boolean getUseBillToAsDfltShipTo() {
		return useBillToAsDfltShipTo;
	}



	public Boolean getUseOrderApproval() {
		return useOrderApproval;
	}



	public List<ShipVia> getValidShipVias() {
		return validShipVias;
	}



	public List<String> getValidStatuses() {
		return validStatuses;
	}



	/**
	 * Backed by a primitive boolean, so unlike the Boolean flags it defaults to false and can
	 * never be null.
	 */
	public boolean isPrdImageUploadAllowed() {
		return prdImageUploadAllowed;
	}


	public void setAddress(Address address) {
		this.address = address;
	}


	/**
	 * Stores the caller's list without copying, so later flag changes made by
	 * updateDefaultShipBranch are visible to whoever else holds that list.
	 */
	public void setAuthorizedBranches(List<AuthBranch> authorizedBranches) {
		this.authorizedBranches = authorizedBranches;
	}


	public void setAuthorizedBuyers(List<AuthorizedBuyer> authorizedBuyers) {
		this.authorizedBuyers = authorizedBuyers;
	}


	public void setBillToEmail(String billToEmail) {
		this.billToEmail = billToEmail;
	}


	public void setBillToPhone(String billToPhone) {
		this.billToPhone = billToPhone;
	}


	public void setContactFirstName(String contactFirstName) {
		this.contactFirstName = contactFirstName;
	}


	public void setContactId(String contactId) {
		this.contactId = contactId;
	}


	public void setContactLastName(String contactLastName) {
		this.contactLastName = contactLastName;
	}


	public void setCreditsAllowed(Boolean creditsAllowed) {
		this.creditsAllowed = creditsAllowed;
	}


	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}


	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	/**
	 * Jackson reads this property through ProdSortDeserializer, which maps text labels to enum
	 * values instead of matching enum constant names.
	 */
	@JsonDeserialize(using = ProdSortDeserializer.class)
	public void setDefaultDrillProductSort(ProductManager.ProductSortOrder defaultDrillProductSort) {
		this.defaultDrillProductSort = defaultDrillProductSort;
	}


	public void setDefaultPO(String defaultPO) {
		this.defaultPO = defaultPO;
	}

	/**
	 * Uses the same label mapping as setDefaultDrillProductSort, so both sort defaults accept the
	 * same strings.
	 */
	@JsonDeserialize(using = ProdSortDeserializer.class)
	public void setDefaultProductSort(ProductManager.ProductSortOrder defaultProductSort) {
		this.defaultProductSort = defaultProductSort;
	}


	public void setDefaultRelease(String defaultRelease) {
		this.defaultRelease = defaultRelease;
	}


	public void setDefaultShipInstructions(String defaultShipInstructions) {
		this.defaultShipInstructions = defaultShipInstructions;
	}




	public void setDefaultShipToIndex(Integer defaultShipToIndex) {
		this.defaultShipToIndex = defaultShipToIndex;
	}


	public void setDisableOrderSubmit(Boolean disableOrderSubmit) {
		this.disableOrderSubmit = disableOrderSubmit;
	}


	public void setEditShipToRestricted(Boolean editShipToRestricted) {
		this.editShipToRestricted = editShipToRestricted;
	}


	public void setEmail(String email) {
		this.email = email;
	}


	public void setEmailAllowed(Boolean emailAllowed) {
		this.emailAllowed = emailAllowed;
	}


	public void setFeedbackEmail(String feedbackEmail) {
		this.feedbackEmail = feedbackEmail;
	}


	public void setGroupViewOnlyStatus(GroupViewOnlyStatus groupViewOnlyStatus) {
		this.groupViewOnlyStatus = groupViewOnlyStatus;
	}


	public void setHideARInquiry(Boolean hideARInquiry) {
		this.hideARInquiry = hideARInquiry;
	}


	public void setHideAccountReview(Boolean hideAccountReview) {
		this.hideAccountReview = hideAccountReview;
	}


	public void setHideHistory(Boolean hideHistory) {
		this.hideHistory = hideHistory;
	}


	public void setHideOrderStatus(Boolean hideOrderStatus) {
		this.hideOrderStatus = hideOrderStatus;
	}


	public void setHomeBranch(String homeBranch) {
		this.homeBranch = homeBranch;
	}


	public void setInsideSalesperson(String insideSalesperson) {
		this.insideSalesperson = insideSalesperson;
	}


	public void setOrderViews(List<OrderView> orderViews) {
		this.orderViews = orderViews;
	}


	public void setOutsideSalesperson(String outsideSalesperson) {
		this.outsideSalesperson = outsideSalesperson;
	}


	public void setPhone(String phone) {
		this.phone = phone;
	}


	public void setPoRelRequired(String poRelRequired) {
		this.poRelRequired = poRelRequired;
	}


	public void setPrdImageUploadAllowed(boolean prdImageUploadAllowed) {
		this.prdImageUploadAllowed = prdImageUploadAllowed;
	}


	public void setPriceChangeAllowed(Boolean priceChangeAllowed) {
		this.priceChangeAllowed = priceChangeAllowed;
	}


	public void setPricingDigits(Integer pricingDigits) {
		this.pricingDigits = pricingDigits;
	}


	public void setProductNotFoundAllowed(Boolean productNotFoundAllowed) {
		this.productNotFoundAllowed = productNotFoundAllowed;
	}


	public void setRequiredDays(Integer requiredDays) {
		this.requiredDays = requiredDays;
	}


	public void setSellPackRule(String sellPackRule) {
		this.sellPackRule = sellPackRule;
	}


	public void setSessionTimeout(Long sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}


	public void setShipTos(List<Customer> shipTos) {
		this.shipTos = shipTos;
	}


	public void setShowPromos(Boolean showPromos) {
		this.showPromos = showPromos;
	}


	public void setStandardComments(List<String> standardComments) {
		this.standardComments = standardComments;
	}


	public void setUseBillToAsDfltShipTo(Boolean useBillToAsDfltShipTo) {
		this.useBillToAsDfltShipTo = useBillToAsDfltShipTo;
	}


	public void setUseOrderApproval(Boolean useOrderApproval) {
		this.useOrderApproval = useOrderApproval;
	}


	public void setValidShipVias(List<ShipVia> validShipVias) {
		this.validShipVias = validShipVias;
	}


	public void setValidStatuses(List<String> validStatuses) {
		this.validStatuses = validStatuses;
	}






	/**
	 * Moves the default flag to the branch whose id equals branchId, clearing every flagged entry
	 * and setting every matching entry in one pass; for example, [X(default), Y] with "Y" ends as
	 * [X, Y(default)]. If nothing matches, including when branchId is null, all entries end
	 * unflagged and getDefaultBranch returns null. If several entries share the id, all are
	 * flagged and getDefaultBranch returns the first. Each entry needs a non-null id, because
	 * getId().equals is called on it.
	 */
	public void updateDefaultShipBranch(String branchId) {

		if (CollectionUtils.hasItems(authorizedBranches)) {
			for (AuthBranch ab : authorizedBranches) {

				// The clear comes before the id check, so the matching entry ends flagged even if
				// it was already the default.
				if (ab.isDefault()) {
					ab.setDefault(false);
				}

				if (ab.getId().equals(branchId)) {
					ab.setDefault(true);
				}

			}
		}

	}


	private String defaultShipInstructions;
	private Boolean priceChangeAllowed;
	private Integer requiredDays;
	private String billToEmail;
	private String billToPhone;
	private String insideSalesperson;
	private String outsideSalesperson;
	private GroupViewOnlyStatus groupViewOnlyStatus;
	private boolean prdImageUploadAllowed;
	private List<Customer> shipTos;
	private List<String> validStatuses;
	private List<ShipVia> validShipVias;
	/**
	 * Shared state for getDefaultBranch and updateDefaultShipBranch, which read and rewrite the
	 * isDefault flag on its entries in place.
	 */
	private List<AuthBranch> authorizedBranches;
	private List<AuthorizedBuyer> authorizedBuyers;
	private List<OrderView> orderViews;
	private List<String> standardComments;
	private String contactId;
	private String customerId;
	private String customerName;
	private String contactFirstName;
	private String contactLastName;
	private Address address;
	private String email;
	private String homeBranch;
	private String phone;
	private String poRelRequired;
	private String defaultPO;
	private String defaultRelease;
	private String feedbackEmail;
	private Boolean emailAllowed;
	private Boolean useBillToAsDfltShipTo;
	private Integer defaultShipToIndex;
	private Boolean showPromos;
	private Integer pricingDigits;
	private String sellPackRule;
	/**
	 * Filled through ProdSortDeserializer when read from JSON, where an unrecognized label yields
	 * Description rather than null.
	 */
	private ProductManager.ProductSortOrder defaultProductSort;
	private ProductManager.ProductSortOrder defaultDrillProductSort;
	private Boolean hideHistory;
	private Boolean hideARInquiry;
	private Boolean productNotFoundAllowed;
	private Boolean editShipToRestricted;
	private Boolean hideAccountReview;
	private Boolean disableOrderSubmit;
	private Boolean hideOrderStatus;
	private Long sessionTimeout;
	private Boolean creditsAllowed;
	private Boolean useOrderApproval;

	/**
	 * Jackson deserializer attached to the two sort-order setters. It reads the JSON value as a
	 * String, starts from Description as the result, and compares the text against fixed labels
	 * using exact, case-sensitive equals.
	 */
	public static class ProdSortDeserializer extends JsonDeserializer<ProductManager.ProductSortOrder> {

		// Maps the server's sort-order display names; unknown values fall back to Description.
		@Override
		public ProductManager.ProductSortOrder deserialize(JsonParser jp, DeserializationContext ctx) throws IOException {

			String val = jp.readValueAs(String.class);
			ProductManager.ProductSortOrder pso = ProductManager.ProductSortOrder.Description;

			// For example, "Price High to Low" gives PriceDesc, while "price high to low" or a
			// label with extra spaces matches no branch and keeps Description.
			if ("Most Popular".equals(val)) {
				pso = ProductManager.ProductSortOrder.MostPopular;
			} else if ("Description".equals(val)) {
				pso = ProductManager.ProductSortOrder.Description;
			} else if ("Description Descending".equals(val)) {
				pso = ProductManager.ProductSortOrder.DescriptionDesc;
			} else if ("Price High to Low".equals(val)) {
				pso = ProductManager.ProductSortOrder.PriceDesc;
			} else if ("Price Low to High".equals(val)) {
				pso = ProductManager.ProductSortOrder.Price;
			} else if ("Availability".equals(val)) {
				pso = ProductManager.ProductSortOrder.Availability;
			} else if ("Brand Name by Description".equals(val)) {
				pso = ProductManager.ProductSortOrder.Brand;
			} else if ("Relevance in Category".equals(val)) {
				pso = ProductManager.ProductSortOrder.RelevanceInCategory;
			}

			return pso;

		}

	}


}
