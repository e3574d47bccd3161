/*
 * Describes a printer by ID and name, and SystemPrinterList pairs a list of printers with one
 * boolean forms flag.
 */
package com.welviro.oetouch.model;

import com.welviro.sdk.util.JsonModel;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

@JsonModel
public class SystemPrinter
{
	private String id;
	private String name;
	
	/**
	 * The no-argument form leaves both fields null for later filling through setters.
	 */
	public SystemPrinter()
	{ this(null, null); }
	
	public SystemPrinter( final String id, final String name )
	{
		this.id = id;
		this.name = name;
	}
	
	public String getId()
	{ return this.id; }
	
	public String getName()
	{ return this.name; }
	
	public void setId( final String id )
	{ this.id = id; }

	public void setName( final String name )
	{ this.name = name; }
	
	public static class SystemPrinterList
	{
		private List<SystemPrinter> printers;
		private boolean eclipseForms;
		
		public List<SystemPrinter> getPrinters()
		{ return this.printers; }

		public boolean isEclipseForms()
		{ return this.eclipseForms; }

		/**
		 * Reads the is-prefixed JSON key into the flag, which otherwise would not match this
		 * setter's name.
		 */
		@JsonProperty("isEclipseForms")
		public void setEclipseForms( boolean isEclipseForms )
		{ this.eclipseForms = isEclipseForms; }
		
		public void setPrinters( final List<SystemPrinter> printers )
		{ this.printers = printers; }
	}
}
