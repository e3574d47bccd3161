/*
 * Holds one device or Capture property as an int id, a type code and at most one payload field
 * matching that type. Each create overload picks the type code from the Java type of its argument.
 * valueOf reads the "id", "type" and "value" keys through those same overloads, and toJsonObject
 * writes the same keys, so supported types convert both ways. Enum and object types throw in both
 * directions. Fields are final, and the list is copied into an unmodifiable one.
 */
package com.belvomex.capture;

import com.belvomex.capture.types.DataSource;
import com.belvomex.capture.types.Version;
import com.belvomex.json.JsonObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Convenience builder for Captures device properties. */
public final class Property implements JsonObject {
    /**
     * Property identifier, one of the id constants below; written as "id" and compared first in
     * equals.
     */
    public final int id;
    /**
     * One of the TYPE_ codes; it decides which payload field toJsonObject writes under "value".
     */
    public final int type;
    /**
     * Never null: the constructor substitutes an empty list, so non-array properties hold an empty
     * unmodifiable list.
     */
    public final List<Integer> array;
    /**
     * Set only by the Byte overload; getByte reads null as 0.
     */
    public final Byte byte_;
    /**
     * Set only by the Integer overload, which tags it TYPE_LONG even though it holds a 32-bit
     * value.
     */
    public final Integer int_;
    public final String string;
    public final DataSource dataSource;
    public final Version version;

    // property id bit-masks

    public static final int DEVICE_FIRMWARE_VERSION   = 0x00010000;
    public static final int DEVICE_TYPE               = 0x00010002;
    public static final int DEVICE_TRIGGER            = 0x00120005;
    public static final int DEVICE_RUMBLE_CONFIG      = 0x0024010F;
    public static final int DEVICE_SOUND_CONFIG       = 0x00240107;
    public static final int DEVICE_BUTTON_STATUS      = 0x00010106;
    public static final int DEVICE_PROFILE_CONFIG     = 0x00040110;
    public static final int DEVICE_DATA_CONFIRMATION  = 0x0013010A;
    public static final int DEVICE_DELETE_BOND        = 0x00120103;
    public static final int DEVICE_DISCONNECT         = 0x00120111;
    public static final int DEVICE_TIMERS             = 0x00040108;
    public static final int DEVICE_PIN_CODE           = 0x00150102;
    public static final int DEVICE_FACTORY_RESET      = 0x00100104;
    public static final int DEVICE_APPLY_CONFIG       = 0x00100006;
    public static final int DEVICE_POWER_OFF          = 0x00100105;
    public static final int DEVICE_BATTERY_LEVEL      = 0x0001010B;
    public static final int DEVICE_CAPABILITIES       = 0x00210009;
    public static final int DEVICE_STATS_COUNTERS     = 0x0001010E;
    public static final int DEVICE_BLUETOOTH_ADDRESS  = 0x0001010D;
    public static final int DEVICE_CONNECT_REASON     = 0x00010114;
    public static final int DEVICE_POWER_STATE        = 0x00010115;
    public static final int DEVICE_NOTIFICATIONS      = 0x00030113;
    public static final int DEVICE_CHANGE_ID          = 0x0001000A;
    public static final int DEVICE_SECURITY_MODE      = 0x00020101;
    public static final int DEVICE_FRIENDLY_NAME      = 0x00050100;
    public static final int DEVICE_CONNECTION_BEEP    = 0x00020117;
    public static final int DEVICE_STAND_MODE         = 0x0003011A;
    public static final int DEVICE_PREAMBLE           = 0x00050007;
    public static final int DEVICE_POSTAMBLE          = 0x00050008;
    public static final int DEVICE_DATA_FORMAT        = 0x0002000B;
    public static final int DEVICE_LOCAL_DECODE_ACTION= 0x0002010C;
    /**
     * Ids with the high bit set, like this one and the Capture ids below, are negative as Java
     * ints.
     */
    public static final int DATA_CONFIRMATION_MODE    = 0x80020004;
    public static final int DEVICE_APP_MODE_STARTUP_ROLE  = 0x00020116;
    public static final int DATA_CONFIRMATION_ACTION  = 0x80030005;
    public static final int DEVICE_DATA_SOURCE        = 0x00770004;
    public static final int DEVICE_DATA_STORE         = 0x00440112;
    public static final int DEVICE_SPECIFIC           = 0x00440003;
    public static final int DEVICE_LOCAL_ACKNOWLEDGEMENT = 0x00020109;


    // Capture bit-masks
    public static final int CAPTURE_VERSION           = 0x80010001;
    public static final int INTERFACE_VERSION         = 0x80010002;
    public static final int CONFIGURATION             = 0x80550003;
    public static final int MONITOR_MODE              = 0x80240006;

    /**
     * Integer values used to specify the type of property.
     * @hide
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PropertyType {}

    /** Integer values used to identify a property. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PropertyId {}

    /**
     * Wire values for the "type" key; valueOf returns null for any code it does not map, including
     * TYPE_NOT_APPLICABLE.
     */
    public static final int TYPE_NONE           = 0x00;
    public static final int TYPE_NOT_APPLICABLE = 0x01;
    public static final int TYPE_BYTE           = 0x02;
    public static final int TYPE_LONG           = 0x03;
    public static final int TYPE_ARRAY          = 0x04;
    public static final int TYPE_STRING         = 0x05;
    public static final int TYPE_VERSION        = 0x06;
    public static final int TYPE_DATA_SOURCE    = 0x07;
    public static final int TYPE_ENUM           = 0x08;
    public static final int TYPE_OBJECT         = 0x09;

    /**
     * TYPE_NONE carries no value, so toJsonObject writes only id and type.
     */
    public static Property create(@PropertyId int id) {
        return new Property(id, TYPE_NONE, null, null, null, null, null, null);
    }

    /**
     * The constructor copies the list, so later changes to the caller's list do not show here; a
     * null list becomes empty.
     */
    public static Property create(@PropertyId int id, List<Integer> value) {
        return new Property(id, TYPE_ARRAY, value, null, null, null, null, null);
    }

    /**
     * Each byte is sign-extended, so 0xFF is stored as -1, not 255; a null array throws at
     * value.length.
     */
    public static Property create(@PropertyId int id, byte[] value) {
        final List<Integer> array = new ArrayList<>(value.length);
        for (int i = 0; i < value.length; ++i) {
            array.add((int) value[i]);
        }
        return new Property(id, TYPE_ARRAY, array, null, null, null, null, null);
    }

    /**
     * Passing a primitive byte boxes to this overload, but a plain int such as 5 selects the
     * Integer overload and yields TYPE_LONG.
     */
    public static Property create(@PropertyId int id, Byte value) {
        return new Property(id, TYPE_BYTE, null, value, null, null, null, null);
    }

    public static Property create(@PropertyId int id, Integer value) {
        return new Property(id, TYPE_LONG, null, null, value, null, null, null);
    }

    public static Property create(@PropertyId int id, String value) {
        return new Property(id, TYPE_STRING, null, null, null, value, null, null);
    }

    public static Property create(@PropertyId int id, DataSource value) {
        return new Property(id, TYPE_DATA_SOURCE, null, null, null, null, value, null);
    }

    public static Property create(@PropertyId int id, Version value) {
        return new Property(id, TYPE_VERSION, null, null, null, null, null, value);
    }

    /**
     * Unpacks a property from a JSONObject
     */
    @Nullable
    public static Property valueOf(JSONObject object) throws JSONException {
        // getInt throws JSONException when "id" is missing or not numeric, before the type is
        // looked at.
        final int id = object.getInt("id");
        switch(object.getInt("type")) {
            case TYPE_NONE:
                return Property.create(id);
            case TYPE_ARRAY:
                return Property.create(id, Companion.intListFromJsonArray(object.getJSONArray("value")));
            case TYPE_BYTE:
                // The int is narrowed to its low 8 bits, so 255 becomes -1 and 300 becomes 44.
                return Property.create(id, Companion.byteFromInt(object.getInt("value")));
            case TYPE_LONG:
                return Property.create(id, object.getInt("value"));
            case TYPE_STRING:
                return Property.create(id, object.getString("value"));
            case TYPE_VERSION:
                return Property.create(id, Version.valueOf(object.getJSONObject("value")));
            case TYPE_DATA_SOURCE:
                return Property.create(id, DataSource.valueOf(object.getJSONObject("value")));
            // These types throw an unchecked exception rather than returning null, so callers
            // cannot tell them apart from a parse result.
            case TYPE_ENUM:
            case TYPE_OBJECT:
                throw new UnsupportedOperationException("Not supported in Capture");
            // Unmapped codes give null, which is why the method is marked @Nullable.
            default:
                return null;
        }
    }

    /** @hide */
    private static final class Companion {
        /**
         * Throwing here stops even reflective instantiation of the helper holder.
         */
        private Companion() {
            throw new UnsupportedOperationException(
                    Companion.class.getSimpleName() + " is a companion class. Do not instantiate.");
        }

        /**
         * Each element is read with getInt, so one non-numeric entry aborts the whole list with
         * JSONException.
         */
        private static List<Integer> intListFromJsonArray(final JSONArray jsonArray)
                throws JSONException {
            List<Integer> integerList = new ArrayList<>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); ++i) {
                integerList.add(jsonArray.getInt(i));
            }
            return integerList;
        }

        private static Byte byteFromInt(final int i) {
            // Narrowing keeps only the low byte: 200 becomes -56.
            return (byte) i;
        }
    }

    /** Use static helpers to build property */
    private Property(
            @PropertyId int id,
            @PropertyType int type,
            @Nullable List<Integer> array,
            @Nullable Byte byteValue,
            @Nullable Integer longValue,
            @Nullable String stringValue,
            @Nullable DataSource dataSource,
            @Nullable Version version
            ) {
        // The null check keeps the array field non-null for every type, so getArray never returns
        // null.
        if (array == null) {
            array = Collections.emptyList();
        }

        this.id = id;
        this.type = type;
        // The list is copied first and then wrapped, so neither the caller's list nor getArray's
        // result can change it.
        this.array = Collections.unmodifiableList(new ArrayList<>(array));
        this.byte_ = byteValue;
        this.int_ = longValue;
        this.string = stringValue;
        this.dataSource = dataSource;
        this.version = version;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public List<Integer> getArray() {
        return array;
    }

    /**
     * An absent byte reads as 0, the same as a stored 0; check getType to tell them apart.
     */
    public byte getByte() {
        return byte_ != null ? byte_ : 0;
    }

    /**
     * An absent int reads as 0 as well, so getType is the only way to tell a missing value from a
     * stored zero.
     */
    public int getInt() {
        return int_ != null ? int_ : 0;
    }

    public String getString() {
        return string;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public Version getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Property property = (Property) o;

        // Id and type are both compared, so a byte and an int property with the same id are never
        // equal.
        if (id != property.id) return false;
        if (type != property.type) return false;
        if (byte_ != null ? !byte_.equals(property.byte_) : property.byte_ != null)
            return false;
        if (array != null ? !array.equals(property.array) : property.array != null)
            return false;
        if (int_ != null ? !int_.equals(property.int_) : property.int_ != null)
            return false;
        if (string != null ? !string.equals(property.string) : property.string != null)
            return false;
        if (dataSource != null ? !dataSource.equals(property.dataSource) : property.dataSource != null)
            return false;
        // Compares version null-safely; the outer negation turns "differs" into the equality
        // result.
        return !(version != null ? !version.equals(property.version) : property.version != null);

    }

    @Override
    public int hashCode() {
        // Folds the same fields equals compares, each multiplied by 31, so equal properties share
        // a hash.
        int result = id;
        result = 31 * result + type;
        result = 31 * result + (array != null ? array.hashCode() : 0);
        result = 31 * result + (byte_ != null ? byte_.hashCode() : 0);
        result = 31 * result + (int_ != null ? int_.hashCode() : 0);
        result = 31 * result + (string != null ? string.hashCode() : 0);
        result = 31 * result + (dataSource != null ? dataSource.hashCode() : 0);
        result = 31 * result + (version != null ? version.hashCode() : 0);
        return result;
    }

    /**
     * Convert to JSONObject
     */
    @Override
    public JSONObject toJsonObject() {
        final JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("type", type);
            // TYPE_NOT_APPLICABLE has no case here, so only id and type are written for it.
            switch(type) {
                case TYPE_NONE:
                    break;
                case TYPE_ARRAY:
                    // Integers are written as a JSON array, which intListFromJsonArray reads back
                    // element by element.
                    object.put("value", new JSONArray(array));
                    break;
                case TYPE_BYTE:
                    object.put("value", byte_);
                    break;
                case TYPE_LONG:
                    object.put("value", int_);
                    break;
                case TYPE_STRING:
                    object.put("value", string);
                    break;
                case TYPE_VERSION:
                    // Relies on version being set, which create(id, Version) pairs with
                    // TYPE_VERSION.
                    object.put("value", version.toJsonObject());
                    break;
                case TYPE_DATA_SOURCE:
                    object.put("value", dataSource.toJsonObject());
                    break;
                case TYPE_ENUM:
                case TYPE_OBJECT:
                    throw new UnsupportedOperationException("Not supported in Capture");
            }
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown undeclared; callers receive the original
            // exception although the signature declares none.
            throw Property.<RuntimeException>sneakyThrow(e);
        }
        return object;
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the checked exception escapes unchanged and the
        // return type exists only so callers can write throw.
        throw (T) thrown;
    }
}
