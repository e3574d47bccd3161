/*
 * Holds one nullable string with plain get and set, for payloads that carry a single value.
 */
package com.welviro.oetouch.model;

/**
 * Simple value object wrapping a single string.
 */
public class SimpleStringValue
{
    private String value;
    
    /**
     * Delegates with null, so value stays null until set.
     */
    public SimpleStringValue()
    { this( null ); }
    
    public String getValue()
    { return this.value; }
    
    public void setValue( final String val )
    { this.value = val; }
    
    public SimpleStringValue( final String val )
    { this.value = val; }
}
