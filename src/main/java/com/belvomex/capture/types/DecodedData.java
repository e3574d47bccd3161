package com.belvomex.capture.types;

import com.belvomex.json.JsonObject;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains the data obtained from the scanning process.
 */
public final class DecodedData implements JsonObject {

    private static final Logger LOG = Logger.getLogger(DecodedData.class.getName());

    /** A collection of bytes representing a scan data. */
    public final byte[] data;
    /** The data source (type) that returned the data. */
    public final DataSource dataSource;

    /**
     * Private constructor, one that is not exported.
     *
     * @param dataSource Data source.
     * @param data Data.
     */
    private DecodedData(final DataSource dataSource, final byte[] data) {
        this.dataSource = dataSource;
        this.data = data;
    }

    /**
     * Creates an instance using a data source identification (id) and data.
     *
     * @param dataSourceId Data source id.
     * @param data Scan data.
     * @return A scan data object.
     */
    public static DecodedData create(final int dataSourceId, final byte[] data) {
        return new DecodedData(DataSource.create(dataSourceId), data);
    }

    /**
     * Parse a JSONObject into a DecodedData instance.
     * @param json containing DecodedData fields.
     * @return a DecodedData instance.
     * @throws JSONException if the JSONObject does not contain an id or data array field.
     */
    public static DecodedData valueOf(final JSONObject json) throws JSONException {
        final JSONArray data = json.getJSONArray("data");
        // The array is sized before parsing, so an entry that fails to parse stays 0 and keeps its
        // position.
        final byte[] bytes = new byte[data.length()];
        for (int i = 0; i < data.length(); i++) {
            try {
                // Values are cut to their low 8 bits. For example 200 becomes -56 and 256 becomes
                // 0.
                bytes[i] = Integer.valueOf(data.getInt(i)).byteValue();
            } catch (final JSONException e) {
                LOG.warning("Skipping byte: " + e.getMessage());
            }
        }
        // The id is read after the data, so a missing "data" field is reported before a missing
        // "id".
        final int id = json.getInt("id");
        return DecodedData.create(id, bytes);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final DecodedData that = (DecodedData) o;
        if (!dataSource.equals(that.dataSource)) {
            return false;
        }
        if (!Arrays.equals(data, that.data)) {
            return false;
        }
        return true;
    }

    /**
     * Gets the scan data.
     *
     * @return A collection of bytes with the scan data.
     */
    public byte[] getData() {
        // The internal array is returned directly. Changing it changes this object and its
        // hashCode.
        return data;
    }

    /**
     * Gets the data source that was used to obtain the scan data.
     *
     * @return The data source.
     *
     * @see DataSource
     */
    public DataSource getDataSource() {
        return dataSource;
    }

    /**
     * Gets the scan data.
     *
     * @return The scan data as a UTF-8 encoded string.
     */
    public String getString() {
        return getString(Charset.forName("UTF-8"));
    }

    /**
     * Gets the scan data.
     *
     * @param charset Charset to use in the conversion.
     *
     * @return The scan data decoded using the given charset.
     */
    public String getString(final Charset charset) {
        return new String(data, charset);
    }

    @Override
    public int hashCode() {
        int result = dataSource.hashCode();
        result = 31 * result + Arrays.hashCode(data);
        return result;
    }

    @Override
    public JSONObject toJsonObject() {
        try {
            final JSONObject json = new JSONObject();
            json.put("id", dataSource.id);
            json.put("name", dataSource.name);
            // Boxing is needed because JSONArray is built from a List of objects. Bytes come out
            // signed, for example -56, which valueOf maps back to the same byte.
            final Byte [] byteArray = new Byte[data.length];
            for (int i = 0; i < data.length; ++i) {
                byteArray[i] = data[i];
            }
            json.put("data", new JSONArray(Arrays.asList(byteArray)));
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
