/*
 * Wraps a java.util.Date and converts it to and from a JSON string through the custom serializer
 * and deserializer named in the class annotations. Both directions share one formatter with the
 * pattern yyyy-MM-dd HH:mm:ss Z, so a written string parses back to the same instant, for example
 * a value ending in 14:05:09 -0500. The public constructor captures the current time. The private
 * constructor is used only by the deserializer to wrap a parsed date.
 */
package com.welviro.sdk.analytics;

import com.welviro.sdk.util.JsonModel;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonModel
@JsonSerialize(using = AnalyticsDate.AnalyticsDateSerializer.class)
@JsonDeserialize(using = AnalyticsDate.AnalyticsDateDeserializer.class)
public class AnalyticsDate {
    /**
     * Shared SimpleDateFormat with a numeric zone offset. SimpleDateFormat is not thread-safe, so
     * every use of this instance is synchronized on it.
     */
    private static DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
    private Date date;

    public AnalyticsDate() {
        date = new Date();
    }

    private AnalyticsDate(Date d) {
        date = d;
    }

    public static class AnalyticsDateSerializer extends JsonSerializer<AnalyticsDate> {
        @Override
        public void serialize(AnalyticsDate value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
            String s;
            synchronized (formatter) {
                // The formatter uses the JVM's default time zone, but the written offset lets
                // parsing recover the exact instant on a device in another zone.
                s = formatter.format(value.date);
            }
            jgen.writeString(s);
        }
    }

    public static class AnalyticsDateDeserializer extends JsonDeserializer<AnalyticsDate> {
        @Override
        public AnalyticsDate deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
            try {
                Date d = null;
                String s = jp.readValueAs(String.class);
                // A null string leaves d null, so deserializing yields an AnalyticsDate wrapping
                // null instead of throwing.
                if (s != null) {
                    synchronized (formatter) {
                        d = formatter.parse(s);
                    }
                }
                return new AnalyticsDate(d);
            }
            catch (ParseException e) {
                // Converted to IOException, the only checked exception this deserialize declares;
                // only the parse message is carried over, not the original exception.
                throw new IOException("Error deserializing date: " + e.getMessage());
            }
        }
    }
}
