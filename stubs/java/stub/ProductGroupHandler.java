/*
 * Stands in for the ERP API's product-group endpoints: a ship-to's groups
 * (/commerce/customers/{shipTo}/productgroups: list by type/limit/view, create) and one group's
 * items, name, copy and delete (/commerce/productgroups/...). Answers are computed from the
 * "productGroups" records of stubs/data/groups.json, the "products" of the catalogue and what the
 * app sends. A group belongs to a ship-to and either to one user (owner: the ERP alias) or to the
 * whole ship-to (no owner); only the owner may change it, others see it view only.
 */
package stub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class ProductGroupHandler extends StubHandler {

    private static final String TABLE = "productGroups";

    /** "customers" for /commerce/customers, "productgroups" for /commerce/productgroups. */
    private final String area;

    public ProductGroupHandler(StubData data, String area) {
        super(data);
        this.area = area;
    }

    @Override
    protected void handle(Call call) throws IOException {
        String alias = tokenAlias(call);
        if (alias == null) {
            error(call, 401, "Not signed in.");
        } else if (this.area.equals("customers") && call.is("GET", "*", "productgroups")) {
            listGroups(call, call.path.get(0), alias);
        } else if (this.area.equals("customers") && call.is("POST", "*", "productgroups")) {
            ObjectNode body = call.json();
            createGroup(call, call.path.get(0), alias, text(body, "name", ""), body.path("items"));
        } else if (this.area.equals("productgroups") && call.is("DELETE", "*")) {
            deleteGroups(call, alias);
        } else if (this.area.equals("productgroups") && call.path.size() >= 2) {
            ObjectNode group = this.data.first(TABLE, "id", call.path.get(0));
            if (group == null) {
                error(call, 404, "No product group " + call.path.get(0) + ".");
            } else if (call.is("GET", "*", "items")) {
                ok(call, itemList(group, call.query.get("sort")));
            } else if (call.is("PUT", "*", "customer", "*", "copy")) {
                createGroup(call, call.path.get(2), alias, text(call.json(), "value", ""), group.path("items"));
            } else if (!isOwner(group, alias)) {
                error(call, 403, "The group " + group.path("name").asText() + " is view only.");
            } else if (call.is("POST", "*", "items") || call.is("PUT", "*", "items")) {
                changeItems(call, group, call.method.equals("POST"));
            } else if (call.is("PUT", "*", "name")) {
                rename(call, group, text(call.json(), "value", ""));
            } else {
                notFound(call);
            }
        } else {
            notFound(call);
        }
    }

    static String text(JsonNode node, String field, String fallback) {
        JsonNode value = node.get(field);
        return value == null || value.isNull() ? fallback : value.asText();
    }

    private static boolean isOwner(ObjectNode group, String alias) {
        return group.path("owner").asText().equalsIgnoreCase(alias);
    }

    /**
     * Mine (default): the user's groups of the ship-to. type=all adds the ship-to's shared groups
     * and the user's groups of other ship-tos (named by their customer). limit=user keeps only the
     * user's own; view=select only those of the ship-to that can take items.
     */
    private void listGroups(Call call, String shipTo, String alias) throws IOException {
        boolean all = "all".equals(call.query.get("type"));
        boolean userOnly = "user".equals(call.query.get("limit"));
        boolean select = "select".equals(call.query.get("view"));
        ArrayNode groups = StubData.MAPPER.createArrayNode();
        for (ObjectNode group : this.data.find(TABLE, null, null)) {
            boolean own = isOwner(group, alias);
            boolean here = group.path("customerId").asText().equalsIgnoreCase(shipTo);
            boolean shared = group.path("owner").asText().isEmpty();
            boolean listed = here ? (own || (all && shared)) : (all && own && !select);
            if (!listed || (userOnly && !own) || (select && (!own || !here))) {
                continue;
            }
            ObjectNode row = groups.addObject();
            row.put("id", group.path("id").asText());
            row.put("name", group.path("name").asText());
            row.put("productCount", group.path("items").size());
            row.put("viewOnly", !own);
            if (!here) {
                row.put("alternateCustomerName", text(group, "customerName", group.path("customerId").asText()));
            }
        }
        ObjectNode answer = StubData.MAPPER.createObjectNode();
        answer.put("groups", groups);
        ok(call, answer);
    }

    /** A new group of the user for the ship-to, with the given items (create and copy). */
    private void createGroup(Call call, String shipTo, String alias, String name, JsonNode items) throws IOException {
        name = name.trim();
        if (name.isEmpty()) {
            error(call, 400, "The group needs a name.");
            return;
        }
        for (ObjectNode other : this.data.find(TABLE, "customerId", shipTo)) {
            if (isOwner(other, alias) && other.path("name").asText().equalsIgnoreCase(name)) {
                error(call, 409, "A group named " + name + " already exists.");
                return;
            }
        }
        ObjectNode group;
        synchronized (this.data) {
            group = StubData.MAPPER.createObjectNode();
            int last = 0;
            for (JsonNode other : this.data.table(TABLE)) {
                String id = other.path("id").asText();
                last = id.startsWith("GRP-N") ? Math.max(last, Integer.parseInt(id.substring(5))) : last;
            }
            group.put("id", "GRP-N" + (last + 1));
            group.put("name", name);
            group.put("customerId", shipTo);
            group.put("owner", alias);
            group.put("items", storedItems(items));
            this.data.add(TABLE, group);
        }
        ObjectNode answer = StubData.MAPPER.createObjectNode();
        answer.put("id", group.path("id").asText());
        answer.put("name", name);
        answer.put("productCount", group.path("items").size());
        answer.put("viewOnly", false);
        answer.put("items", itemList(group, null).path("items"));
        ok(call, answer);
    }

    /** POST appends the items (a product already in the group gets the quantity added); PUT replaces them. */
    private void changeItems(Call call, ObjectNode group, boolean append) throws IOException {
        ArrayNode sent = storedItems(call.json().path("items"));
        synchronized (this.data) {
            ArrayNode items = append ? (ArrayNode) group.path("items") : StubData.MAPPER.createArrayNode();
            for (JsonNode item : sent) {
                ObjectNode same = null;
                for (JsonNode kept : items) {
                    if (kept.path("productId").asText().equalsIgnoreCase(item.path("productId").asText())) {
                        same = (ObjectNode) kept;
                    }
                }
                if (same == null) {
                    items.add(item);
                } else {
                    same.put("quantity", same.path("quantity").asInt() + item.path("quantity").asInt());
                }
            }
            group.put("items", items);
        }
        ok(call, itemList(group, null));
    }

    private void rename(Call call, ObjectNode group, String name) throws IOException {
        if (name.trim().isEmpty()) {
            error(call, 400, "The group needs a name.");
            return;
        }
        group.put("name", name.trim());
        send(call, 204, null);
    }

    /** The ids are joined by '+' in one path part; all of them must be the user's groups. */
    private void deleteGroups(Call call, String alias) throws IOException {
        List<ObjectNode> groups = new ArrayList<ObjectNode>();
        for (String id : call.path.get(0).split("[+ ]")) {
            ObjectNode group = this.data.first(TABLE, "id", id);
            if (group == null) {
                error(call, 404, "No product group " + id + ".");
                return;
            }
            if (!isOwner(group, alias)) {
                error(call, 403, "The group " + group.path("name").asText() + " is view only.");
                return;
            }
            groups.add(group);
        }
        synchronized (this.data) {
            for (Iterator<JsonNode> it = this.data.table(TABLE).getElements(); it.hasNext(); ) {
                if (groups.contains(it.next())) {
                    it.remove();
                }
            }
        }
        send(call, 204, null);
    }

    /** Items as stored: product id and quantity of each sent item that names a product. */
    private static ArrayNode storedItems(JsonNode items) {
        ArrayNode stored = StubData.MAPPER.createArrayNode();
        for (JsonNode item : items) {
            String id = text(item, "id", item.path("productId").asText());
            if (!id.isEmpty()) {
                ObjectNode row = stored.addObject();
                row.put("productId", id);
                row.put("quantity", item.path("quantity").asInt(1));
            }
        }
        return stored;
    }

    /**
     * The group's items as the app reads them, filled from the catalogue, in the sort asked:
     * 0 as stored, 1/2 description up/down, 3/4 customer part number up/down.
     */
    private ObjectNode itemList(ObjectNode group, String sort) {
        List<ObjectNode> rows = new ArrayList<ObjectNode>();
        for (JsonNode item : group.path("items")) {
            String id = item.path("productId").asText();
            ObjectNode product = this.data.first("products", "productId", id);
            ObjectNode row = StubData.MAPPER.createObjectNode();
            row.put("id", id);
            row.put("quantity", item.path("quantity").asInt());
            if (product != null) {
                row.put("description", product.path("description").asText());
                row.put("customerPartNumber", text(product, "custPN", null));
                row.put("imageUrl", text(product, "thumbnailURL", null));
                row.put("defaultUom", defaultSalesUom(product));
                row.put("sellPackQty", product.path("packInfo").path("sellPackQty").asInt(1));
            }
            rows.add(row);
        }
        final int order = sort == null ? 0 : Integer.parseInt(sort);
        if (order > 0) {
            final String field = order <= 2 ? "description" : "customerPartNumber";
            Collections.sort(rows, new Comparator<ObjectNode>() {
                @Override
                public int compare(ObjectNode a, ObjectNode b) {
                    int c = a.path(field).asText().compareToIgnoreCase(b.path(field).asText());
                    return order % 2 == 0 ? -c : c;
                }
            });
        }
        ObjectNode answer = StubData.MAPPER.createObjectNode();
        answer.putArray("items").addAll(new ArrayList<JsonNode>(rows));
        return answer;
    }

    /** The unit at the product's default sales position (defaults are 1-based positions into uoms). */
    private static String defaultSalesUom(ObjectNode product) {
        JsonNode uoms = product.path("uomTable").path("uoms");
        int index = product.path("uomTable").path("defaults").path(0).asInt(1) - 1;
        JsonNode uom = uoms.path(index >= 0 && index < uoms.size() ? index : 0);
        return text(uom, "uom", "EA");
    }
}
