/*
 * Describes a shipping method by ID and description, with a flag saying whether the ship branch
 * may be overridden for it.
 */
package com.welviro.oetouch.model;

public class ShipVia
{
	/******************************************************************************
	 * Fields
	 *******************************************************************************/

	private boolean canOverrideShipBranch;

	private String description;

	private String id;

	/******************************************************************************
	 * Methods
	 *******************************************************************************/

	public boolean getCanOverrideShipBranch( )
	{
		// The boolean getter uses get rather than is; Jackson's bean mapping accepts both, naming
		// the property canOverrideShipBranch.
		return canOverrideShipBranch;
	}

	public String getDescription( )
	{
		return this.description;
	}

	public String getId( )
	{
		return this.id;
	}

	public void setCanOverrideShipBranch( final boolean val )
	{
		this.canOverrideShipBranch = val;
	}

	public void setDescription( final String val )
	{
		this.description = val;
	}

	public void setId( final String val )
	{
		this.id = val;
	}
}
