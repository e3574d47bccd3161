/*
 * Describes a product linked to another one, with its ID, type, description, image URL and
 * quantity, plus flags for whether it is required and whether the user should be prompted. It
 * extends JsonParcelable so instances travel in Android parcels via CREATOR, and the required flag
 * is read from a differently named JSON key.
 */
package com.welviro.oetouch.model;

import android.os.Parcelable;

import com.welviro.sdk.util.JsonModel;
import com.welviro.sdk.util.JsonParcelable;

import org.codehaus.jackson.annotate.JsonProperty;

@JsonModel
public class RelatedProduct extends JsonParcelable
{
    
    /******************************************************************************
     * Fields
     *******************************************************************************/
    
    public static final Parcelable.Creator<RelatedProduct> CREATOR =
        creatorFor( RelatedProduct.class );
    
    private String description;
    
    private String imageUrl;
    
    private String productId;
    
    private String productType;
    
    /**
     * Primitive fields default to 0 and false, so an absent value cannot be told apart from an
     * explicit zero or false.
     */
    private int quantity;
    
    private boolean required;
    
    private boolean shouldPrompt;
    
    /******************************************************************************
     * Methods
     *******************************************************************************/
    
    public String getDescription()
    { return this.description; }
    
    public String getImageUrl()
    { return this.imageUrl; }
    
    public String getProductId()
    { return this.productId; }
    
    public String getProductType()
    { return this.productType; }
    
    public int getQuantity()
    { return this.quantity; }
    
    public boolean isRequired()
    { return this.required; }
    
    public boolean isShouldPrompt()
    { return this.shouldPrompt; }
    
    public void setDescription(String description)
    { this.description = description; }
    
    public void setImageUrl(String imageUrl)
    { this.imageUrl = imageUrl; }
    
    public void setProductId(String productId)
    { this.productId = productId; }
    
    public void setProductType( String productType )
    { this.productType = productType; }
    
    public void setQuantity(int quantity)
    { this.quantity = quantity; }
    
    /**
     * Maps the incoming JSON key "isRequired" to this setter, since by default Jackson would
     * expect the name "required".
     */
    @JsonProperty( "isRequired" )
    public void setRequired(boolean required)
    { this.required = required; }
    
    public void setShouldPrompt(boolean shouldPrompt)
    { this.shouldPrompt = shouldPrompt; }
    
}
