/*
 * Carries reorder history for one product: when it was last bought, at what price and quantity, a
 * suggested reorder quantity and a hit count. Values are filled through setters, with the
 * suggested quantity read from a shorter JSON key.
 */
package com.welviro.oetouch.model;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonProperty;

public class ReorderPadInfo
{
    
    /******************************************************************************
     * Fields
     *******************************************************************************/
    
    private Date lastDate;
    
    /**
     * Primitive doubles read as 0 when not supplied, so a missing price looks the same as a zero
     * price.
     */
    private double lastPrice;
    
    private double lastQty;
    
    private double suggestedQty;
    
    /**
     * Boxed Integer, unlike the doubles above; check for null before unboxing.
     */
    private Integer hits;
    
    /******************************************************************************
     * Methods
     *******************************************************************************/
    
    public Integer getHits()
    { return this.hits; }
    
    public Date getLastDate()
    { return this.lastDate; }
    
    public double getLastPrice()
    { return this.lastPrice; }
    
    public double getLastQty()
    { return this.lastQty; }
    
    public double getSuggestedQty()
    { return this.suggestedQty; }
    
    public void setHits(Integer hits)
    { this.hits = hits; }
    
    public void setLastDate(Date lastDate)
    { this.lastDate = lastDate; }
    
    public void setLastPrice(double lastPrice)
    { this.lastPrice = lastPrice; }
    
    public void setLastQty(double lastQty)
    { this.lastQty = lastQty; }
    
    // the service sends this value as "suggQty"
    @JsonProperty("suggQty")
    public void setSuggestedQty(double suggestedQty)
    { this.suggestedQty = suggestedQty; }
    
}
