/*
 * Describes one barcode symbology a device can read, by a numeric id, a display name derived from
 * that id, and an optional enable status. Instances come from the create factories or from
 * valueOf, which parses a JSON object. toJsonObject writes them back to JSON with the same field
 * names. equals and hashCode compare id, flags, name and status, with null counted as a value in
 * its own right. The id constants and the NAMES table use the same numbering, so an id from either
 * one picks the matching name.
 */
package com.belvomex.capture.types;

import com.belvomex.json.JsonObject;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data source from which a device is able to retrieve data.
 */
public final class DataSource implements JsonObject {

    public static final int ID_AUSTRALIA_POST = 1;
    public static final int ID_AZTEC = 2;
    public static final int ID_BOOKLAND_EAN = 3;
    public static final int ID_BRITISH_POST = 4;
    public static final int ID_CANADA_POST = 5;
    public static final int ID_CHINESE_2OF5 = 6;
    public static final int ID_CODABAR = 7;
    public static final int ID_CODABLOCK_A = 8;
    public static final int ID_CODABLOCK_F = 9;
    public static final int ID_CODE_11 = 10;
    public static final int ID_CODE_39 = 11;
    public static final int ID_CODE_39_EXTENDED = 12;
    public static final int ID_CODE_39_TRIOPTIC = 13;
    public static final int ID_CODE_93 = 14;
    public static final int ID_CODE_128 = 15;
    public static final int ID_DATA_MATRIX = 16;
    /**
     * Listed out of numeric order, but its value 46 still matches index 46 in NAMES, as does each
     * constant's value and its NAMES index.
     */
    public static final int ID_DIRECT_PART_MARKING = 46;
    public static final int ID_DUTCH_POST = 17;
    public static final int ID_EAN_128 = 20;
    public static final int ID_EAN_128_IRREGULAR = 21;
    public static final int ID_EAN_13 = 19;
    public static final int ID_EAN_8 = 18;
    public static final int ID_EAN_UCC_COMPOSITE_AB = 22;
    public static final int ID_EAN_UCC_COMPOSITE_C = 23;
    public static final int ID_GS1_DATABAR = 24;
    public static final int ID_GS1_DATABAR_EXPANDED = 26;
    public static final int ID_GS1_DATABAR_LIMITED = 25;
    public static final int ID_HAN_XIN = 47;
    public static final int ID_INTERLEAVED_2OF5 = 27;
    public static final int ID_ISBT_128 = 28;
    public static final int ID_JAPAN_POST = 29;
    public static final int ID_MATRIX_2OF5 = 30;
    public static final int ID_MAXICODE = 31;
    public static final int ID_MSI = 32;
    public static final int ID_PDF_417 = 33;
    public static final int ID_PDF_417_MICRO = 34;
    public static final int ID_PLANET = 35;
    public static final int ID_PLESSEY = 36;
    public static final int ID_POSTNET = 37;
    public static final int ID_QR_CODE = 38;
    public static final int ID_STANDARD_2OF5 = 39;
    public static final int ID_TELEPEN = 40;
    public static final int ID_TLC_39 = 41;
    public static final int ID_UPC_A = 42;
    public static final int ID_UPC_E0 = 43;
    public static final int ID_UPC_E1 = 44;
    public static final int ID_USPS_INTELLIGENT_MAIL = 45;

    /**
     * Values for the status field; an instance with no status reports STATUS_DISABLED from
     * getStatus().
     */
    public static final int STATUS_DISABLED = 0;
    public static final int STATUS_ENABLED = 1;
    public static final int STATUS_NOT_SUPPORTED = 2;

    /** Data source names, indexed by data source id. */
    private static final String[] NAMES =
            {
                "None Specified",               // 0
                "Australia Post",               // 1
                "Aztec",                        // 2
                "Bookland Ean",                 // 3
                "British Post",                 // 4
                "Canada Post",                  // 5
                "Chinese 2of5",                 // 6
                "Codabar",                      // 7
                "Codablock A",                  // 8
                "Codablock F",                  // 9
                "Code 11",                      // 10
                "Code 39",                      // 11
                "Code 39 Extended",             // 12
                "Code 39 Trioptic",             // 13
                "Code 93",                      // 14
                "Code 128",                     // 15
                "Data Matrix",                  // 16
                "Dutch Post",                   // 17
                "EAN 8",                        // 18
                "EAN 13",                       // 19
                "EAN 128",                      // 20
                "EAN 128 Irregular",            // 21
                "EAN UCC Composite AB",         // 22
                "EAN UCC Composite C",          // 23
                "GS1 Databar",                  // 24
                "GS1 Databar Limited",          // 25
                "GS1 Databar Expanded",         // 26
                "Interleaved 2of5",             // 27
                "ISBT 128",                     // 28
                "Japan Post",                   // 29
                "Matrix 2of5",                  // 30
                "Maxicode",                     // 31
                "MSI",                          // 32
                "PDF 417",                      // 33
                "PDF 417 Micro",                // 34
                "Planet",                       // 35
                "Plessey",                      // 36
                "Postnet",                      // 37
                "QR Code",                      // 38
                "Standard 2of5",                // 39
                "Telepen",                      // 40
                "TLC 39",                       // 41
                "UPC A",                        // 42
                "UPC E0",                       // 43
                "UPC E1",                       // 44
                "USPS Intelligent Mail",        // 45
                "Direct Part Marking",          // 46
                "Han Xin",                      // 47
            };

    /** Numeric identification of the source. */
    public final int id;
    /**
     * The only constructor sets this to null, so every instance has null flags.
     */
    public final Integer flags;
    public final String name;
    /**
     * Boxed so that "no status" (create(int)) is kept apart from an explicit STATUS_DISABLED,
     * which matters for equals, hashCode and toJsonObject.
     */
    public final Integer status;

    /**
     * The name is always derived from the id, never supplied by the caller, so two instances with
     * the same id always have the same name.
     */
    private DataSource(final int id, @Nullable final Integer status) {
        this.id = id;
        this.flags = null;
        this.name = getNameFromId(id);
        this.status = status;
    }

    /**
     * Creates an instance using a data source identification (id).
     *
     * @param id Data source id.
     * @return A data source instance.
     *
     * @see #create(int, int)
     */
    public static DataSource create(final int id) {
        // The status stays null here, unlike create(id, STATUS_DISABLED), although getStatus()
        // returns 0 for both.
        return new DataSource(id, null);
    }

    /**
     * Gets the name of the data source.
     *
     * @param id Data source id.
     * @return The data source name.
     */
    static String getNameFromId(final int id) {
        // Every NAMES entry is non-null, so name stays null only when the index is out of range,
        // negative ids included. For example, 0 gives "None Specified", 47 gives "Han Xin", and 48
        // or -1 gives "Unknown".
        String name = null;
        try {
            name = NAMES[id];
        } catch (final IndexOutOfBoundsException e) {
            // Ignoring exception.
        }
        return name == null ? "Unknown" : name;
    }

    /**
     * Parse a JSONObject into a DataSource instance.
     * @param json containing DataSource fields.
     * @return a DataSource instance.
     * @throws JSONException if the JSONObject does not contain an id field.
     */
    public static DataSource valueOf(final JSONObject json) throws JSONException {
        // getInt throws JSONException when "id" is missing or not numeric. optInt returns 0 for a
        // missing "status", so a parsed instance always has a non-null status, and a status-less
        // JSON object yields STATUS_DISABLED. Any "name" in the JSON is ignored, because the name
        // is derived from the id.
        final int id = json.getInt("id");
        json.optInt("flags");
        final int status = json.optInt("status");
        return create(id, status);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final DataSource that = (DataSource) o;
        if (id != that.id) {
            return false;
        }
        // Compares boxed values with a null check, so two null flags are equal and a null never
        // equals a non-null value.
        if (flags != null ? !flags.equals(that.flags) : that.flags != null) {
            return false;
        }
        if (!name.equals(that.name)) {
            return false;
        }
        // For example, create(5) and create(5, STATUS_DISABLED) differ here, because one status is
        // null and the other is 0.
        if (status != null ? status.equals(that.status) : that.status == null) {
            return true;
        }
        return false;
    }

    /**
     * Gets the identification of the data source.
     *
     * @return Data source id number.
     */
    public int getId() {
        return id;
    }

    /**
     * Gets the data source name.
     *
     * @return Data source name.
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the current data source status.
     * @return status.
     *
     * @see #STATUS_DISABLED
     * @see #STATUS_ENABLED
     * @see #STATUS_NOT_SUPPORTED
     */
    public int getStatus() {
        // Unboxes safely: a null status from create(int) reads as STATUS_DISABLED.
        return status != null ? status : STATUS_DISABLED;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals compares, with the usual 31 multiplier and 0
        // for null boxed fields, so equal instances always hash alike.
        int result = id;
        result = 31 * result + (flags != null ? flags.hashCode() : 0);
        result = 31 * result + name.hashCode();
        result = 31 * result + (status != null ? status.hashCode() : 0);
        return result;
    }

    @Override
    public JSONObject toJsonObject() {
        try {
            final JSONObject json = new JSONObject();
            json.put("id", id);
            // With org.json, putting a null value leaves the key out. flags is always null here,
            // so "flags" is never written, and "status" is written only when the instance has one.
            json.put("flags", flags);
            json.put("name", name);
            json.put("status", status);
            return json;
        } catch (final JSONException e) {
            // JSONException is checked, but toJsonObject does not declare it, so it is rethrown
            // unchanged through the unchecked helper; the throw statement tells the compiler this
            // branch ends.
            throw rethrow(e);
        }
    }

    /**
     * Creates a data source instance with a status.
     *
     * @param id Data source identification.
     * @param status Data source status.
     * @return A data source instance with a status.
     *
     * @see #STATUS_DISABLED
     * @see #STATUS_ENABLED
     * @see #STATUS_NOT_SUPPORTED
     */
    public static DataSource create(final int id, final int status) {
        // Wraps the primitive status so the instance carries an explicit status, even
        // STATUS_DISABLED.
        return new DataSource(id, status);
    }

    /** Rethrows a checked exception unchanged without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException, so the compiler needs no throws
        // clause, yet the cast is erased and the original checked exception object propagates as
        // it is. The method never returns normally; the RuntimeException return type only lets
        // callers write "throw rethrow(e)".
        throw (T) thrown;
    }

}
