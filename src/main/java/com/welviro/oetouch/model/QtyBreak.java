/*
 * Holds one quantity-break row for pricing: the break point, unit price, extended price and the
 * unit that price is quoted in. It extends JsonParcelable and exposes a CREATOR so rows can be
 * carried in Android parcels.
 */
package com.welviro.oetouch.model;

import android.os.Parcelable;

import com.welviro.sdk.util.JsonParcelable;

import org.codehaus.jackson.annotate.JsonIgnore;

public class QtyBreak extends JsonParcelable
{

    /******************************************************************************
     * Fields
     *******************************************************************************/

    @JsonIgnore
    public static Parcelable.Creator<QtyBreak> CREATOR = JsonParcelable.creatorFor(QtyBreak.class);

    /**
     * Kept as text, so any numeric comparison against an ordered quantity needs parsing first.
     */
    private String breakPoint;

    /**
     * Both prices are boxed and stay null when absent; unboxing without a check would throw.
     */
    private Double extPrice;

    private Double price;

    private String priceUom;

    /******************************************************************************
     * Methods
     *******************************************************************************/

    public String getBreakPoint( )
    {
        return this.breakPoint;
    }

    public Double getExtPrice( )
    {
        return this.extPrice;
    }

    public Double getPrice( )
    {
        return this.price;
    }

    public String getPriceUom( )
    {
        return this.priceUom;
    }

    public void setBreakPoint( String breakPoint )
    {
        this.breakPoint = breakPoint;
    }

    public void setExtPrice( Double extPrice )
    {
        this.extPrice = extPrice;
    }

    public void setPrice( Double price )
    {
        this.price = price;
    }

    public void setPriceUom( String priceUom )
    {
        this.priceUom = priceUom;
    }

}
