/*
 * Pairs an ID with a code string, both null until set through setters.
 */
package com.welviro.oetouch.model;

public class UPC
{
	private String id;
	private String code;
	
	public String getCode()
	{ return this.code; }
	
	public String getId()
	{ return this.id; }
	
	public void setCode( final String val )
	{ this.code = val; }
	
	public void setId( final String val )
	{ this.id = val; }
}
