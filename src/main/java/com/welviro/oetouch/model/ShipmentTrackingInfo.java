/*
 * Holds tracking details for one shipment: a description, tracking number, type and URL, all as
 * plain strings. It extends JsonParcelable and exposes a CREATOR so the object can be passed in
 * Android parcels, while @JsonIgnore keeps Jackson from reading that field.
 */
package com.welviro.oetouch.model;

import android.os.Parcelable;

import com.welviro.sdk.util.JsonParcelable;

import org.codehaus.jackson.annotate.JsonIgnore;

public class ShipmentTrackingInfo extends JsonParcelable
{

    /******************************************************************************
     * Fields
     *******************************************************************************/

    @JsonIgnore
    public static final Parcelable.Creator<ShipmentTrackingInfo> CREATOR = creatorFor(ShipmentTrackingInfo.class);

    private String description;

    private String number;

    private String type;

    /**
     * Stored as given; nothing here checks that it is a well-formed URL before use.
     */
    private String url;

    /******************************************************************************
     * Methods
     *******************************************************************************/
	public String getDescription() {
		return description;
	}
    public String getNumber( )
    {
        return this.number;
    }

    public String getType( )
    {
        return this.type;
    }

    public String getUrl( )
    {
        return this.url;
    }
	public void setDescription(String description) {
		this.description = description;
	}

    public void setNumber( String number )
    {
        this.number = number;
    }

    public void setType( String type )
    {
        this.type = type;
    }

    public void setUrl( String url )
    {
        this.url = url;
    }
}
