/*
 * Represents a named analytics event with a creation time taken when it is constructed and an open
 * map of extra dimensions. The app ID is kept as the "appId" entry of that map instead of in the
 * inherited field. getAppId is ignored for JSON, so the app ID is not written as a top-level
 * property and appears only among the dimensions. DimensionsSerializer writes the map as a JSON
 * object with one field per entry.
 */
package com.welviro.sdk.analytics;

import com.welviro.sdk.util.JsonModel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonModel
public class AnalyticsEvent extends AnalyticsItem {
    private final String type;
    private final AnalyticsDate createdAt;
    private final Map<String,Object> dimensions;

    public AnalyticsEvent(String type) {
        this.type = type;
        createdAt = new AnalyticsDate();
        dimensions = new HashMap<String, Object>();
    }

    public AnalyticsEvent(String type, AnalyticsCustomer customer) {
        this(type);
        setCustomer(customer);
    }

    /**
     * A later call with the same name replaces the earlier value, and adding under "appId" has the
     * same effect as setAppId.
     */
    public final void addDimension(String name, Object value) {
        dimensions.put(name, value);
    }

    @Override
    @JsonIgnore
    public String getAppId() {
        // Returns null until an app ID is set; a non-string value added under "appId" through
        // addDimension makes this cast throw ClassCastException.
        return (String) dimensions.get("appId");
    }

    public AnalyticsDate getCreatedAt() {
        return createdAt;
    }

    @JsonSerialize(using = DimensionsSerializer.class)
    public Map<String,Object> getDimensions() {
        return dimensions;
    }

    public String getType() {
        return type;
    }

    @Override
    public void setAppId(String appId) {
        dimensions.put("appId", appId);
    }

    //**** Serializer for dimensions, so they can be represented in JSON as individual keys

    public static class DimensionsSerializer extends JsonSerializer<Map<String,Object>> {
        @Override
        public void serialize(Map<String,Object> value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
            // Each value is written with the provider's default serializer for its runtime type,
            // so nested objects and numbers keep their normal JSON form.
            jgen.writeStartObject();
            for (Map.Entry<String,Object> entry: value.entrySet())
                provider.defaultSerializeField(entry.getKey(), entry.getValue(), jgen);
            jgen.writeEndObject();
        }
    }
}
