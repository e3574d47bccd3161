/*
 * Stands in for the back ends' storage: the stub server's data (users, accounts, subscribers,
 * installations, issued tokens, requests received ...), read from stubs/data.json and each area's
 * stubs/data/*.json, and changed by
 * what the app sends. Each area keeps its records in a top-level array of the file.
 */
package stub;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class StubData {

    public static final ObjectMapper MAPPER = new ObjectMapper();

    private final ObjectNode root;
    private final Map<String, String> tokens = new HashMap<String, String>();
    private String erpHost;
    private int erpPort;

    private StubData(ObjectNode root) {
        this.root = root;
    }

    /**
     * Reads the data file, then each area's file in the folder data/ beside it (in name order):
     * an area's top-level arrays are appended to the arrays of the same name.
     */
    public static StubData load(File file) throws IOException {
        ObjectNode root = (ObjectNode) MAPPER.readTree(file);
        File[] areas = new File(file.getParentFile(), "data").listFiles((dir, name) -> name.endsWith(".json"));
        if (areas != null) {
            java.util.Arrays.sort(areas);
            for (File area : areas) {
                java.util.Iterator<Map.Entry<String, JsonNode>> fields = MAPPER.readTree(area).getFields();
                while (fields.hasNext()) {
                    Map.Entry<String, JsonNode> field = fields.next();
                    JsonNode existing = root.get(field.getKey());
                    if (existing instanceof ArrayNode && field.getValue().isArray()) {
                        ((ArrayNode) existing).addAll((ArrayNode) field.getValue());
                    } else {
                        root.put(field.getKey(), field.getValue());
                    }
                }
            }
        }
        return new StubData(root);
    }

    public static ObjectNode copy(ObjectNode record) {
        try {
            return (ObjectNode) MAPPER.readTree(MAPPER.writeValueAsBytes(record));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    void setErpAddress(String host, int port) {
        this.erpHost = host;
        this.erpPort = port;
    }

    public String getErpHost() {
        return this.erpHost;
    }

    public int getErpPort() {
        return this.erpPort;
    }

    /**
     * The records of one area (a top-level array of the data file), made if missing.
     */
    public synchronized ArrayNode table(String name) {
        JsonNode table = this.root.get(name);
        if (table == null) {
            table = this.root.putArray(name);
        }
        return (ArrayNode) table;
    }

    /**
     * The records of the table whose field equals value (case-insensitive).
     */
    public synchronized List<ObjectNode> find(String table, String field, String value) {
        List<ObjectNode> found = new ArrayList<ObjectNode>();
        for (JsonNode row : table(table)) {
            JsonNode cell = row.get(field);
            if (value == null || (cell != null && cell.asText().equalsIgnoreCase(value))) {
                found.add((ObjectNode) row);
            }
        }
        return found;
    }

    public synchronized ObjectNode first(String table, String field, String value) {
        List<ObjectNode> found = find(table, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    public synchronized void add(String table, JsonNode record) {
        table(table).add(record);
    }

    /**
     * Records an access token issued to an ERP user alias.
     */
    public synchronized void issueToken(String token, String alias) {
        this.tokens.put(token, alias);
    }

    /**
     * The ERP alias a bearer token was issued to, or null.
     */
    public synchronized String aliasForToken(String token) {
        return this.tokens.get(token);
    }
}
