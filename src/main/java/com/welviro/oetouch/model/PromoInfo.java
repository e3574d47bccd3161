/*
 * Describes a promotion by description, family and product count, and wraps a list of such
 * promotions. PromosList stores one list and returns that same list from both getPromos and
 * getItems, so callers going through the ItemsProvider interface see exactly what setPromos
 * stored, with no copy or filtering.
 */
package com.welviro.oetouch.model;

import java.util.List;

import app.paging.ItemsProvider;

public class PromoInfo
{
    
    /******************************************************************************
     * Fields
     *******************************************************************************/
    
    private String description;
    
    private String family;
    
    /**
     * Boxed, so it stays null when no count was supplied; unboxing it to int would then throw.
     */
    private Integer productCount;
    
    /******************************************************************************
     * Methods
     *******************************************************************************/
    
    public String getDescription( )
    {
        return description;
    }
    
    public String getFamily( )
    {
        return family;
    }
    
    public Integer getProductCount( )
    {
        return productCount;
    }
    
    public void setDescription( String description )
    {
        this.description = description;
    }
    
    public void setFamily( String family )
    {
        this.family = family;
    }
    
    public void setProductCount( Integer productCount )
    {
        this.productCount = productCount;
    }
    
    /******************************************************************************
     * Nested Classes
     *******************************************************************************/
    
    public static class PromosList implements ItemsProvider<PromoInfo>
    {
        
        /******************************************************************************
         * Fields
         *******************************************************************************/
        
        private List<PromoInfo> promos;
        
        /******************************************************************************
         * Methods
         *******************************************************************************/
        
        @Override
        public List<PromoInfo> getItems( )
        {
            // Same reference as getPromos; null if setPromos was never called, and changes made
            // through either getter show in both.
            return this.promos;
        }
        
        public List<PromoInfo> getPromos( )
        {
            return this.promos;
        }
        
        public void setPromos( List<PromoInfo> promos )
        {
            this.promos = promos;
        }
        
    }
    
}
