/*
 * A Jackson 1.x serializer and deserializer pair for DynArray. Once both are registered for that
 * type, the JSON value is the plain string form of the array, so DynArray's string constructor and
 * toString must agree on that form.
 */
package com.welviro.oetouch.ud;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

/**
 * JSON mapping of the ERP's dynamic arrays: a DynArray travels as its raw delimited string.
 */
public class JsonMapping {

    public static class DynArrayDeserializer extends JsonDeserializer<DynArray> {
        @Override
        public DynArray deserialize(JsonParser parser, DeserializationContext context) throws IOException {
            // Reads the current token's text and parses it into a DynArray.
            return new DynArray(parser.getText());
        }
    }

    public static class DynArraySerializer extends JsonSerializer<DynArray> {
        @Override
        public void serialize(DynArray value, JsonGenerator generator, SerializerProvider provider) throws IOException {
            // Writes the toString form as a single JSON string value.
            generator.writeString(value.toString());
        }
    }
}
