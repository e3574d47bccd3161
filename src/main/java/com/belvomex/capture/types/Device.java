package com.belvomex.capture.types;

import com.belvomex.json.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Capture enabled device information.
 */
public final class Device implements JsonObject {

    /**
     * Placeholder for "no device", with empty guid and name, so the guid and name fields are never
     * null on it.
     */
    public static final Device NONE = new Device(Device.TYPE_UNKNOWN, "", "");

    /** CHS 7. */
    public static final int TYPE_CHS_7 = Type.INTERFACE_BLUETOOTH | Type.PRODUCT_CHS_7;
    /** CHS 7x. */
    public static final int TYPE_CHS_7X = Type.INTERFACE_BLUETOOTH | Type.PRODUCT_CHS_7X;
    /** CHS 7xi. */
    public static final int TYPE_CHS_7XI = Type.INTERFACE_BLUETOOTH | Type.PRODUCT_CHS_7XI;
    /** CRS 9. */
    public static final int TYPE_CRS_9 = Type.INTERFACE_BLUETOOTH | Type.PRODUCT_CRS_9;
    /** CHS 8Ci. */
    public static final int TYPE_CHS_8CI = Type.INTERFACE_BLUETOOTH | Type.PRODUCT_CHS_8CI;
    /** CHS 8Qi. */
    public static final int TYPE_CHS_8QI = Type.INTERFACE_BLUETOOTH | Type.PRODUCT_CHS_8QI;
    /** D700. */
    public static final int TYPE_D700 = Type.INTERFACE_BLUETOOTH | Type.PRODUCT_D700;
    /** D730. */
    public static final int TYPE_D730 = Type.INTERFACE_BLUETOOTH | Type.PRODUCT_D730;
    /** D750. */
    public static final int TYPE_D750 = Type.INTERFACE_BLUETOOTH | Type.PRODUCT_D750;
    /** Unknown. */
    public static final int TYPE_UNKNOWN = Type.INTERFACE_NONE | Type.PRODUCT_UNKNOWN;

    /**
     * Collection of supported <I>Capture</I> device types.
     *
     * Devices are identified by an apparatus type (e.g. CHS) and a communication interface.
     * Therefore device types are represented by the combination of:
     *
     *                   interface | apparatus type
     *
     * for instance the CHS 7xi device type is:
     *
     *   (INTERFACE_BLUETOOTH | PRODUCT_CHS_7XI)
     */
    private static class Type {

        /** The interface that is used to communicate to the device, such as Bluetooth. */
        private static final int INTERFACE = 16;
        /**
         * Interface bits sit above bit 16 and product codes below it. For example TYPE_D750 =
         * 0x00030000 | 0x0C = 0x0003000C.
         */
        private static final int INTERFACE_NONE = 0x00000000;
        private static final int INTERFACE_BLUETOOTH = 0x00030000;

        /** Device apparatus types, such as CHS or CRS. */
        private static final int PRODUCT = 0;

        /**
         * Product codes must stay below 0x10000 so they do not overlap the interface bits.
         */
        private static final int PRODUCT_UNKNOWN = 0x00;
        private static final int PRODUCT_CHS_7 = 0x01;
        private static final int PRODUCT_CHS_7X = 0x02;
        private static final int PRODUCT_CRS_9 = 0x03;
        private static final int PRODUCT_CHS_7XI = 0x04;
        private static final int PRODUCT_SOFTSCAN = 0x05;
        private static final int PRODUCT_CHS_8CI = 0x06;
        private static final int PRODUCT_CHS_8QI = 0x07;
        private static final int PRODUCT_S840 = 0x08;
        private static final int PRODUCT_D700 = 0x09;
        private static final int PRODUCT_D730 = 0x0A;
        private static final int PRODUCT_D740 = 0x0B;
        private static final int PRODUCT_D750 = 0x0C;
        private static final int PRODUCT_D760 = 0x0D;
        private static final int PRODUCT_S700 = 0x0E;
        private static final int PRODUCT_S730 = 0x0F;
        private static final int PRODUCT_S740 = 0x10;
        private static final int PRODUCT_S760 = 0x11;

        /** Not instantiable class. */
        private Type() {
            throw new UnsupportedOperationException(
                    getClass().getSimpleName() + " is a constants class. Do not instantiate."
            );
        }

    }

    /** Type of device. */
    public final int type;
    /** Device identification. */
    public final String guid;
    /** The name of the device. */
    public final String name;

    /**
     * Creates a device using its type, identification (guid) and name.
     *
     * @param type Type.
     * @param guid Globally Unique IDentifier.
     * @param name Device name.
     */
    public Device(final int type, final String guid, final String name) {
        this.type = type;
        this.guid = guid;
        this.name = name;
    }

    /**
     * Parse a JSONObject into a Device instance.
     * @param json containing Device fields.
     * @return a Device instance.
     * @throws JSONException if the JSONObject does not contain a type, guid or name field.
     */
    public static Device valueOf(final JSONObject json) throws JSONException {
        // A type value not listed among the TYPE_ constants is kept as it is.
        final int type = json.getInt("type");
        final String guid = json.getString("guid");
        final String name = json.getString("name");
        return new Device(type, guid, name);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final Device device = (Device) o;
        if (type != device.type) {
            return false;
        }
        if (!guid.equals(device.guid)) {
            return false;
        }
        if (!name.equals(device.name)) {
            return false;
        }
        return true;
    }

    /**
     * Gets device identification.
     *
     * @return device ID.
     */
    public String getGuid() {
        return guid;
    }

    /**
     * Gets the device name.
     *
     * @return a name.
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the device type.
     *
     * @return the device type, e.g. {@link #TYPE_CHS_7} or {@link #TYPE_UNKNOWN}.
     */
    public int getType() {
        return type;
    }

    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + guid.hashCode();
        result = 31 * result + name.hashCode();
        return result;
    }

    @Override
    public JSONObject toJsonObject() {
        try {
            final JSONObject json = new JSONObject();
            json.put("name", name);
            json.put("guid", guid);
            json.put("type", type);
            return json;
        } catch (final JSONException e) {
            throw rethrow(e);
        }
    }

    /** Rethrows a checked exception unchanged without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

}
