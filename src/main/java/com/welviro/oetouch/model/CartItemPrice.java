/*
 * Holds one cart line's pricing: quantity, price and unit price, uom details, availability, two
 * cost and GP pairs, and the basis and formula in use together with a list of basis names. Nothing
 * here computes one value from another; every figure is stored exactly as set. CartItemPriceList
 * wraps these for paging through ItemsProvider, and CartItemPriceId carries the same four fields
 * productId, quantity, cartId and parentCartId.
 */
package com.welviro.oetouch.model;

import com.welviro.sdk.util.JsonModel;

import java.util.List;

import app.paging.ItemsProvider;

/**
 * Item list price and formula info
 */
@JsonModel
public class CartItemPrice {

    /**
     * parentCartId is null when never set; nothing here links it to another instance or checks it
     * against cartId.
     */
    private String cartId;

    private String productId;

    private String description;

    /**
     * Numeric fields are boxed Integer or Double so a missing value stays null; callers must check
     * before unboxing, or a NullPointerException is thrown.
     */
    private Integer quantity;

    private Double price;

    private String priceUom;

    private Double unitPrice;

    private String imageUrl;

    /**
     * pricePerQty, sellPackQty and defaultQty are independent values; no getter multiplies or
     * divides price by them.
     */
    private Integer pricePerQty;

    private Integer sellPackQty;

    private Integer defaultQty;

    private String lowestUom;

    private String defaultUom;

    /**
     * availType is an unchecked Integer; the code defines no mapping of its values, and
     * availComment is stored separately.
     */
    private Integer availType;

    private String availComment;

    /**
     * cogsCost with cogsGP and commCost with commGP form two parallel pairs; none of these, nor
     * unitCogsCost or unitCommCost, is computed from price or quantity in this class, so each must
     * be supplied.
     */
    private Double cogsCost;

    private Double commCost;

    private Double cogsGP;

    private Double commGP;

    /**
     * currentBasis and currentFormula are plain strings; currentBasis is not checked against
     * basisNames.
     */
    private String currentBasis;

    private String currentFormula;

    private Double unitCogsCost;

    private Double unitCommCost;

    private String parentCartId;

    /**
     * basisNames is returned by reference, so changes a caller makes to the list show up in this
     * object.
     */
    private List<String> basisNames;

    public String getAvailComment() {
        return availComment;
    }

    public Integer getAvailType() {
        return availType;
    }

    public List<String> getBasisNames() {
        return basisNames;
    }

    public String getCartId() {
        return cartId;
    }

    public Double getCogsCost() {
        return cogsCost;
    }

    public Double getCogsGP() {
        return cogsGP;
    }

    public Double getCommCost() {
        return commCost;
    }

    public Double getCommGP() {
        return commGP;
    }

    public String getCurrentBasis() {
        return currentBasis;
    }

    public String getCurrentFormula() {
        return currentFormula;
    }

    public Integer getDefaultQty() {
        return defaultQty;
    }

    public String getDefaultUom() {
        return defaultUom;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLowestUom() {
        return lowestUom;
    }

    public String getParentCartId() {
        return parentCartId;
    }

    public Double getPrice() {
        return price;
    }

    public Integer getPricePerQty() {
        return pricePerQty;
    }

    public String getPriceUom() {
        return priceUom;
    }

    public String getProductId() {
        return productId;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public Integer getSellPackQty() {
        return sellPackQty;
    }

    public Double getUnitCogsCost() {
        return unitCogsCost;
    }

    public Double getUnitCommCost() {
        return unitCommCost;
    }

    public Double getUnitPrice() {
        return unitPrice;
    }

    public void setAvailComment(String availComment) {
        this.availComment = availComment;
    }

    public void setAvailType(Integer availType) {
        this.availType = availType;
    }

    public void setBasisNames(List<String> basisNames) {
        this.basisNames = basisNames;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public void setCogsCost(Double cogsCost) {
        this.cogsCost = cogsCost;
    }

    public void setCogsGP(Double cogsGP) {
        this.cogsGP = cogsGP;
    }

    public void setCommCost(Double commCost) {
        this.commCost = commCost;
    }

    public void setCommGP(Double commGP) {
        this.commGP = commGP;
    }

    public void setCurrentBasis(String currentBasis) {
        this.currentBasis = currentBasis;
    }

    public void setCurrentFormula(String currentFormula) {
        this.currentFormula = currentFormula;
    }

    public void setDefaultQty(Integer defaultQty) {
        this.defaultQty = defaultQty;
    }

    public void setDefaultUom(String defaultUom) {
        this.defaultUom = defaultUom;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLowestUom(String lowestUom) {
        this.lowestUom = lowestUom;
    }

    public void setParentCartId(String parentCartId) {
        this.parentCartId = parentCartId;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setPricePerQty(Integer pricePerQty) {
        this.pricePerQty = pricePerQty;
    }

    public void setPriceUom(String priceUom) {
        this.priceUom = priceUom;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public void setSellPackQty(Integer sellPackQty) {
        this.sellPackQty = sellPackQty;
    }

    public void setUnitCogsCost(Double unitCogsCost) {
        this.unitCogsCost = unitCogsCost;
    }

    public void setUnitCommCost(Double unitCommCost) {
        this.unitCommCost = unitCommCost;
    }

    public void setUnitPrice(Double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public static class CartItemPriceList implements ItemsProvider<CartItemPrice> {
        private List<CartItemPrice> prices;

        /**
         * Returns the same list as getPrices, so paging and direct access see one list, which is
         * null until setPrices is called.
         */
        @Override
        public List<CartItemPrice> getItems() {
            return prices;
        }

        public List<CartItemPrice> getPrices() {
            return prices;
        }

        public void setPrices(List<CartItemPrice> prices) {
            this.prices = prices;
        }
    }

}
