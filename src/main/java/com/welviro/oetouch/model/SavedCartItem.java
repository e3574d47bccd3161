/*
 * Represents one line of a saved cart: the cart and line it belongs to, the product, quantity,
 * units and prices, an optional comment and an image. A line can point at a parent line and carry
 * a child multiplier, and SavedCart only wraps the list of lines. Every field is a plain value
 * filled by setters and nothing is computed here, so totals or extended prices have to be worked
 * out by callers.
 */
package com.welviro.oetouch.model;

import com.welviro.sdk.util.JsonModel;

import java.util.List;

@JsonModel
public class SavedCartItem
{

    /******************************************************************************
     * Fields
     *******************************************************************************/

    private String cartId;

    /**
     * Stored as text even though it reads as a multiplier, so any arithmetic needs parsing first.
     */
    private String childMultiplier;

    private String comment;

    private String imageUrl;

    /**
     * Integer here while parentLineItem is a String, so matching a child to its parent needs a
     * conversion, for example comparing "3" with String.valueOf(3).
     */
    private Integer lineItemNumber;

    /**
     * No default is set, so a line with no parent simply leaves this null.
     */
    private String parentLineItem;

    /**
     * Price fields are boxed Doubles and stay null when absent; unboxing them directly would
     * throw.
     */
    private Double price;

    private Integer pricePerQty;

    private String priceUom;

    private String productDescription;

    private String productId;

    /**
     * Quantity, sell-pack quantity and UOM quantity are independent values; nothing here checks
     * that they agree.
     */
    private Integer quantity;

    private Integer sellPackQty;

    private Double unitPrice;

    /**
     * The line's unit, held apart from priceUom; the two fields can carry different units on the
     * same line.
     */
    private String uom;

    private Integer uomQty;

    /******************************************************************************
     * Methods
     *******************************************************************************/

    public String getCartId( )
    {
        return this.cartId;
    }

    public String getChildMultiplier( )
    {
        return this.childMultiplier;
    }

    public String getComment( )
    {
        return this.comment;
    }

    public String getImageUrl( )
    {
        return imageUrl;
    }

    public Integer getLineItemNumber( )
    {
        return lineItemNumber;
    }

    public String getParentLineItem( )
    {
        return this.parentLineItem;
    }

    public Double getPrice( )
    {
        return price;
    }

    public Integer getPricePerQty( )
    {
        return pricePerQty;
    }

    public String getPriceUom( )
    {
        return priceUom;
    }

    public String getProductDescription( )
    {
        return productDescription;
    }

    public String getProductId( )
    {
        return productId;
    }

    public Integer getQuantity( )
    {
        return quantity;
    }

    public Integer getSellPackQty( )
    {
        return sellPackQty;
    }

    public Double getUnitPrice( )
    {
        return unitPrice;
    }

    public String getUom( )
    {
        return uom;
    }

    public Integer getUomQty( )
    {
        return uomQty;
    }

    public void setCartId( String cartId )
    {
        this.cartId = cartId;
    }

    public void setChildMultiplier( String childMultiplier )
    {
        this.childMultiplier = childMultiplier;
    }

    public void setComment( String comment )
    {
        this.comment = comment;
    }

    public void setImageUrl( String imageUrl )
    {
        this.imageUrl = imageUrl;
    }

    public void setLineItemNumber( Integer lineItemNumber )
    {
        this.lineItemNumber = lineItemNumber;
    }

    public void setParentLineItem( String parentLineItem )
    {
        this.parentLineItem = parentLineItem;
    }

    public void setPrice( Double price )
    {
        this.price = price;
    }

    public void setPricePerQty( Integer pricePerQty )
    {
        this.pricePerQty = pricePerQty;
    }

    public void setPriceUom( String priceUom )
    {
        this.priceUom = priceUom;
    }

    public void setProductDescription( String productDescription )
    {
        this.productDescription = productDescription;
    }

    public void setProductId( String productId )
    {
        this.productId = productId;
    }

    public void setQuantity( Integer quantity )
    {
        this.quantity = quantity;
    }

    public void setSellPackQty( Integer sellPackQty )
    {
        this.sellPackQty = sellPackQty;
    }

    public void setUnitPrice( Double unitPrice )
    {
        this.unitPrice = unitPrice;
    }

    public void setUom( String uom )
    {
        this.uom = uom;
    }

    public void setUomQty( Integer uomQty )
    {
        this.uomQty = uomQty;
    }

    /******************************************************************************
     * Nested Types
     *******************************************************************************/

    public static class SavedCart
    {
        /**
         * Null until set; the wrapper adds no ordering or grouping of lines.
         */
        private List<SavedCartItem> savedCartItems;

        public List<SavedCartItem> getSavedCartItems( )
        {
            return this.savedCartItems;
        }

        public void setSavedCartItems( List<SavedCartItem> savedCartItems )
        {
            this.savedCartItems = savedCartItems;
        }
    }
}
