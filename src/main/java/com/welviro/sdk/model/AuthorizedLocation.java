package com.welviro.sdk.model;

import com.welviro.sdk.util.JsonModel;

/**
 * Exposes information about an authorized location.
 */
@JsonModel
public class AuthorizedLocation {

    private String locationId;
    private String name;

    /**
     * Gets the location's identifier.
     * @return The identifier.
     */
    public String getLocaionId() {
        return this.locationId;
    }

    /**
     * Gets the location's name.
     * @return The name.
     */
    public String getName() {
        return this.name;
    }

    /**
     * The accessor pair is spelled "Locaion" while the field is locationId; any bean-style JSON
     * mapping goes by the accessor name, not the field.
     */
    public void setLocaionId(String locaionId) {
        this.locationId = locaionId;
    }

    /**
     * Sets the location's identifier under the property name locationId.
     * @param locationId The identifier.
     */
    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
