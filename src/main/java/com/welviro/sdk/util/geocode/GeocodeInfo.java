/*
 * Models one geocoding result for Jackson 1.x data binding, with nested types that mirror the
 * response's address components, geometry, coordinates and bounding regions. GeocodeLoadResponse
 * wraps a list of results with a status string. Address component types arrive as strings and are
 * mapped to the AddressComponentType enum by AddrCompTypeDeserializer, which the enum names in its
 * annotation.
 */
package com.welviro.sdk.util.geocode;

import com.welviro.sdk.util.JsonModel;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

@JsonModel
public class GeocodeInfo {
    @JsonProperty("address_components")
    public List<GMAddressComponent> addressComponents;
    @JsonProperty("formatted_address")
    public String formattedAddress;

    public GMGeometry geometry;

    @JsonProperty("partial_match")
    public boolean isPartialMatch;

    public List<String> types;

    /**
     * Falls back to a new 0,0 coordinate only when geometry is missing; if geometry exists but its
     * location is null, null is returned.
     */
    public GMLatLong getLatLong() {
        if (null != geometry) {
            return geometry.location;
        }
        GMLatLong location = new GMLatLong();
        location.latitude = 0;
        location.longitude = 0;
        return location;
    }

    public static class GeocodeLoadResponse {
        public List<GeocodeInfo> results;
        public String status;
    }

    @JsonModel
    public static class GMAddressComponent {
        /**
         * The first listed type is treated as primary; a null or empty list gives Unknown.
         */
        public AddressComponentType getPrimaryType() {
            return null != allTypes && allTypes.size() > 0 ? allTypes.get(0) :
                    AddressComponentType.Unknown;
        }

        @JsonProperty("types")
        public List<AddressComponentType> allTypes;
        @JsonProperty("long_name")
        public String longName;

        @JsonProperty("short_name")
        public String shortName;
    }

    public static class GMGeometry {
        public GMRegion bounds;
        public GMLatLong location;
        @JsonProperty("location_type")
        public String locationType;
        public GMRegion viewport;
    }

    public static class GMLatLong {
        @JsonProperty("lat")
        public double latitude;
        @JsonProperty("lng")
        public double longitude;
    }

    public static class GMRegion {
        public GMLatLong northeast;
        public GMLatLong southwest;
    }

    @JsonDeserialize(using = AddrCompTypeDeserializer.class)
    public enum AddressComponentType {
        /**
         * Each constant carries the exact string used in the JSON; Unknown is also the fallback
         * that the deserializer returns when no string matches.
         */
        Unknown("*UNKNOWN*"),
        StreetNumber("street_number"),
        StreetName("route"),
        Locality("locality"),
        Region("administrative_area_level_1"),
        PostalCode("postal_code"),
        Country("country");

        public String getJsonValue() {
            return jsonValue;
        }

        private String jsonValue;

        AddressComponentType(String jsonValue) {
            this.jsonValue = jsonValue;
        }
    }

    public static class AddrCompTypeDeserializer extends JsonDeserializer<AddressComponentType> {
        @Override
        public AddressComponentType deserialize(JsonParser jsonParser,
                                                DeserializationContext deserializationContext)
                throws IOException {
            // Linear scan over the enum values comparing the token text; any type string not
            // listed here maps to Unknown instead of failing the whole parse.
            String theType = jsonParser.getText();
            for (AddressComponentType aType : AddressComponentType.values()) {
                if (aType.getJsonValue().equals(theType)) {
                    return aType;
                }
            }

            return AddressComponentType.Unknown;
        }
    }
}
