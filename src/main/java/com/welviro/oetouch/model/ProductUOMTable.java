/*
 * Keeps a product's units of measure and, for each transaction kind, which unit is the default.
 * The defaults list holds 1-based positions into the uoms list, one slot per DefaultType index, so
 * both lists must be set before getDefaultUom is called. getDefaultUom and getLowestUom fall back
 * to a made-up unit of quantity 1 and code "ea" when nothing usable is found, while findUom
 * returns null instead.
 */
package com.welviro.oetouch.model;

import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.StringUtils;

import java.util.Iterator;
import java.util.List;

public class ProductUOMTable
{
    
    /******************************************************************************
     * Fields
     *******************************************************************************/
    
    private List<Integer> defaults;
    
    /**
     * Order matters: defaults refer to entries by position, and getLowestUom returns the first
     * entry.
     */
    private List<UOM> uoms;
    
    /******************************************************************************
     * Methods
     *******************************************************************************/
    
    public UOM getDefaultUom( final DefaultType type )
    {
        // Turns the 1-based stored position into a list index; a type beyond the end of the
        // defaults list goes to index 0. Example: defaults [2, 1] with Purchasing (index 1) gives
        // 1 - 1 = 0, the first UOM; Sales gives 2 - 1 = 1, the second.
        int defaultUomIndex = ( type.getIndex( ) < this.defaults.size( ) )
            ? defaults.get( type.getIndex( ) ) - 1 : 0;
        
        // An out-of-range position, such as 5 with three UOMs, is reset to the first UOM rather
        // than failing.
        if ( defaultUomIndex >= uoms.size( ) )
        {
            defaultUomIndex = 0;
        }
        
        // A stored 0 gives -1, and an empty uoms list leaves no valid index; both reach the
        // fallback unit.
        if ( defaultUomIndex >= 0 && defaultUomIndex < uoms.size( ) )
        {
            return uoms.get( defaultUomIndex );
        }
        else
        {
            UOM uom = new UOM( );
            uom.setQuantity( 1 );
            uom.setUom( "ea" );
            return uom;
        }
    }
    
    /**
     * Retrieves the UOM for the specified packing type, or null if the UOM was not found.
     */
    public UOM findUom( final String packingType )
    {
        // A null list or empty packing type returns null at once without scanning.
        if ( this.uoms == null || StringUtils.isNullOrEmpty( packingType ) )
        {
            return null;
        }
        
        Iterator<UOM> iterator = this.uoms.iterator( );
        while ( iterator.hasNext( ) )
        {
            UOM uom = iterator.next( );
            // Exact, case-sensitive match; with duplicate codes the first in list order wins.
            if ( uom.getUom( ).equals( packingType ) )
            {
                return uom;
            }
        }
        
        // no match found.
        return null;
    }
    
    public List<Integer> getDefaults( )
    {
        return defaults;
    }
    
    public UOM getLowestUom()
    {
        // Returns the first entry by position only; the list is not sorted here.
        if (CollectionUtils.hasItems(uoms))
        { return uoms.get(0); }
        
        UOM uom = new UOM( );
        uom.setQuantity( 1 );
        uom.setUom( "ea" );
        return uom;
    }
    
    public List<UOM> getUoms( )
    {
        return uoms;
    }
    
    public void setDefaults( List<Integer> defaults )
    {
        this.defaults = defaults;
    }
    
    public void setUoms( List<UOM> uoms )
    {
        this.uoms = uoms;
    }
    
    @Override
    public String toString( )
    {
        StringBuilder buff = new StringBuilder( );
        buff.append( "UOMS: [" );
        boolean itemsAppended = false;
        // Produces text like "UOMS: [(1: ea), (12: cs)]" then "Defaults: [1, 2]" on the next line;
        // the flag puts a comma before every item except the first.
        for ( UOM uom : uoms )
        {
            if ( itemsAppended == true )
            {
                buff.append( ", " );
            }
            buff.append("(");
            buff.append( uom.getQuantity( ) ).append( ": " ).append( uom.getUom( ) );
            buff.append(")");
            itemsAppended = true;
        }
        buff.append( "]" );
        buff.append( "\nDefaults: [" );
        
        itemsAppended = false;
        for ( Integer ii : defaults )
        {
            if ( itemsAppended == true )
            {
                buff.append( ", " );
            }
            buff.append( ii );
            itemsAppended = true;
        }
        buff.append( "]" );
        return buff.toString( );
    }
    
    /******************************************************************************
     * Nested Types
     *******************************************************************************/
    
    public static class UOM
    {
        private Integer quantity;
        private String uom;
        
        public Integer getQuantity( )
        {
            return quantity;
        }
        
        public String getUom( )
        {
            return uom;
        }
        
        public void setQuantity( Integer quantity )
        {
            this.quantity = quantity;
        }
        
        public void setUom( String uom )
        {
            this.uom = uom;
        }
        
    }
    
    /**
     * Each constant's index selects a slot in the defaults list, so the order 0 to 4 must match
     * how that list is filled.
     */
    public enum DefaultType
    {
        Sales( 0 ),
        Purchasing( 1 ),
        Transfer( 2 ),
        Adjustment( 3 ),
        Inventory( 4 );
        
        private int index;
        
        DefaultType( final int i )
        {
            this.index = i;
        }
        
        public int getIndex( )
        {
            return this.index;
        }
    }
}
