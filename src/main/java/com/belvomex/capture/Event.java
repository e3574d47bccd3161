/*
 * Represents a notification from the capture layer as an event id plus at most one payload, whose
 * kind is recorded in the type code. The private constructor is reached only through the create
 * overloads, and each of them sets the type to match the field it fills. toJsonObject and valueOf
 * use that same type code to choose which field is written to or read from the "value" key. equals
 * and hashCode cover every field and treat two nulls as equal.
 */
package com.belvomex.capture;

import com.belvomex.capture.types.DecodedData;
import com.belvomex.capture.types.Device;
import com.belvomex.json.JsonObject;

import javax.annotation.Nullable;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public final class Event implements JsonObject {
    private Event(int id, int type, @Nullable Byte byteValue, @Nullable Integer integerValue,
                  @Nullable String stringValue, @Nullable DecodedData decodedDataValue,
                  @Nullable Device deviceValue) {
        this.id = id;
        this.type = type;
        byte_ = byteValue;
        int_ = integerValue;
        string = stringValue;
        decodedData = decodedDataValue;
        device = deviceValue;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Event event = (Event) obj;
        if (id != event.id) {
            return false;
        }
        if (type != event.type) {
            return false;
        }
        // Nullable fields count as equal when both are null; otherwise the wrapped type's equals
        // decides.
        if (byte_ != null ? !byte_.equals(event.byte_) : event.byte_ != null) {
            return false;
        }
        if (int_ != null ? !int_.equals(event.int_) : event.int_ != null) {
            return false;
        }
        if (string != null ? !string.equals(event.string) : event.string != null) {
            return false;
        }
        if (decodedData != null ? !decodedData.equals(event.decodedData) : event.decodedData !=
                null) {
            return false;
        }
        return device != null ? device.equals(event.device) : event.device == null;
    }

    /**
     * Returns 0 rather than null when no byte payload is present, so callers cannot tell an absent
     * byte from a zero one; getInt behaves the same way.
     */
    public byte getByte() {
        return byte_ != null ? byte_ : 0;
    }

    public DecodedData getDecodedData() {
        return decodedData;
    }

    public Device getDevice() {
        return device;
    }

    public int getId() {
        return id;
    }

    public int getInt() {
        return int_ != null ? int_ : 0;
    }

    public String getString() {
        return string;
    }

    public int getType() {
        return type;
    }

    public int hashCode() {
        // Mixes every field in with the multiplier 31, using 0 for null fields, so it covers the
        // same fields that equals compares.
        int result = 31 * id + type;
        result = 31 * result + (byte_ != null ? byte_.hashCode() : 0);
        result = 31 * result + (int_ != null ? int_.hashCode() : 0);
        result = 31 * result + (string != null ? string.hashCode() : 0);
        result = 31 * result + (decodedData != null ? decodedData.hashCode() : 0);
        return 31 * result + (device != null ? device.hashCode() : 0);
    }

    @SneakyThrows
    public JSONObject toJsonObject() {
        JSONObject obj = new JSONObject();
        obj.put("id", id);
        obj.put("type", type);
        // Only the field named by type is emitted; org.json drops a key whose value is null, so a
        // null byte, integer or string payload leaves no "value" entry. TYPE_NONE adds nothing
        // beyond id and type.
        switch (type) {
            case TYPE_BYTE:
                obj.put("value", byte_);
                break;
            case TYPE_LONG:
                obj.put("value", int_);
                break;
            case TYPE_STRING:
                obj.put("value", string);
                break;
            case TYPE_DECODED_DATA:
                obj.put("value", decodedData.toJsonObject());
                break;
            case TYPE_DEVICE:
                obj.put("value", device.toJsonObject());
                break;
            case TYPE_NONE:
                break;
        }
        return obj;
    }

    /**
     * Fields are public and final; at most one payload field is non-null, as set by the create
     * overload used.
     */
    public final int id;
    public final Byte byte_;
    public final Integer int_;
    public final String string;
    public final DecodedData decodedData;
    public final Device device;
    public final int type;

    public static Event create(int id) {
        return new Event(id, TYPE_NONE, null, null, null, null, null);
    }

    public static Event create(int id, Byte aByte) {
        return new Event(id, TYPE_BYTE, aByte, null, null, null, null);
    }

    /**
     * TYPE_LONG is the code for this Integer payload, despite its name.
     */
    public static Event create(int id, Integer aInteger) {
        return new Event(id, TYPE_LONG, null, aInteger, null, null, null);
    }

    public static Event create(int id, String aString) {
        return new Event(id, TYPE_STRING, null, null, aString, null, null);
    }

    public static Event create(int id, DecodedData decodedData) {
        return new Event(id, TYPE_DECODED_DATA, null, null, null, decodedData, null);
    }

    public static Event create(int id, Device device) {
        return new Event(id, TYPE_DEVICE, null, null, null, null, device);
    }

    /**
     * Rebuilds an event from the shape that toJsonObject writes. A missing "id" or "type" key, or
     * a missing "value" for a type that carries one, makes the org.json getters throw
     * JSONException, while an unrecognized type code throws IllegalArgumentException.
     */
    public static Event valueOf(JSONObject jsonObject) throws JSONException {
        int id = jsonObject.getInt("id");
        int type = jsonObject.getInt("type");
        switch (type) {
            case TYPE_NONE:
                return create(id);
            case TYPE_BYTE:
                // Casting to byte selects the Byte overload of create and keeps only the low eight
                // bits, so a stored 300 comes back as 44.
                return create(id, (byte)jsonObject.getInt("value"));
            case TYPE_LONG:
                return create(id, jsonObject.getInt("value"));
            case TYPE_STRING:
                return create(id, jsonObject.getString("value"));
            case TYPE_DECODED_DATA:
                return create(id, DecodedData.valueOf(jsonObject.getJSONObject("value")));
            case TYPE_DEVICE:
                return create(id, Device.valueOf(jsonObject.getJSONObject("value")));
            default:
                throw new IllegalArgumentException("Event contained a value with an unknown type" +
                        ". Expected value to be a string, a long, a byte, decoded data or a " +
                        "device");
        }
    }

    /**
     * Event ids say what happened, while the TYPE_ codes below describe the payload; the two sets
     * are independent even where their values coincide, such as NOT_INITIALIZED and TYPE_NONE both
     * being 0.
     */
    public static final int DEVICE_ARRIVAL = 1;
    public static final int DEVICE_REMOVAL = 2;
    public static final int TERMINATE = 3;
    public static final int ERROR = 4;
    public static final int DATA_DECODED = 5;
    public static final int POWER_STATE = 6;
    public static final int BUTTON = 7;
    public static final int BATTERY_LEVEL_CHANGE = 8;
    public static final int LISTENER_START = 9;
    public static final int DEVICE_OWNERSHIP = 10;
    public static final int NOT_INITIALIZED = 0;
    public static final int TYPE_NONE = 0;
    public static final int TYPE_BYTE = 1;
    public static final int TYPE_LONG = 2;
    public static final int TYPE_STRING = 4;
    public static final int TYPE_DECODED_DATA = 5;
    public static final int TYPE_DEVICE = 6;
}
