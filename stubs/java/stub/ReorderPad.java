/*
 * Stands in for the ERP's reorder-pad data, the "reorderpad" include of GET /commerce/products:
 * the products a ship-to bought before, computed from the "orders" records (orders the app
 * submitted and the PAD- orders of stubs/data/groups.json) with the last date, price and
 * quantity bought, the number of orders (hits) and a suggested quantity (the average bought).
 */
package stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

public final class ReorderPad {

    private ReorderPad() {
    }

    /** The reorder-pad info ({lastDate, lastPrice, lastQty, suggQty, hits}) of each product the ship-to bought, by product id. */
    public static Map<String, ObjectNode> byProduct(StubData data, String shipTo) {
        Map<String, ObjectNode> infos = new HashMap<String, ObjectNode>();
        Map<String, Double> totals = new HashMap<String, Double>();
        for (ObjectNode order : data.find("orders", "shipToCustomerId", shipTo)) {
            String date = order.path("orderDate").asText();
            for (JsonNode line : order.path("orderLines")) {
                String id = line.path("productId").asText();
                double qty = line.path("orderQuantity").asDouble();
                if (id.isEmpty() || qty <= 0) {
                    continue;
                }
                ObjectNode info = infos.get(id);
                if (info == null) {
                    info = StubData.MAPPER.createObjectNode();
                    info.put("hits", 0);
                    infos.put(id, info);
                    totals.put(id, 0.0);
                }
                info.put("hits", info.path("hits").asInt() + 1);
                totals.put(id, totals.get(id) + qty);
                info.put("suggQty", Math.round(totals.get(id) / info.path("hits").asInt()));
                if (day(date).compareTo(day(info.path("lastDate").asText())) >= 0) {
                    info.put("lastDate", date);
                    info.put("lastQty", qty);
                    info.put("lastPrice", line.path("unitPrice").asDouble());
                }
            }
        }
        return infos;
    }

    /**
     * For a products answer asked with include=reorderpad: the products the ship-to bought before,
     * each with its "reorderPad", in the order of the sortby column (7 most bought first, 8 and 9
     * last date up and down, 4 and 5 description up and down; others keep the catalogue's order).
     */
    public static List<ObjectNode> apply(StubData data, String shipTo, List<ObjectNode> products, String sortby) {
        final Map<String, ObjectNode> infos = byProduct(data, shipTo);
        List<ObjectNode> bought = new ArrayList<ObjectNode>();
        for (ObjectNode product : products) {
            ObjectNode info = infos.get(product.path("productId").asText());
            if (info != null) {
                ObjectNode row = StubData.copy(product);
                row.put("reorderPad", info);
                bought.add(row);
            }
        }
        final int column = sortby == null ? 0 : Integer.parseInt(sortby);
        Collections.sort(bought, new Comparator<ObjectNode>() {
            @Override
            public int compare(ObjectNode a, ObjectNode b) {
                JsonNode ia = a.path("reorderPad");
                JsonNode ib = b.path("reorderPad");
                switch (column) {
                    case 7:
                        return ib.path("hits").asInt() - ia.path("hits").asInt();
                    case 8:
                        return day(ia.path("lastDate").asText()).compareTo(day(ib.path("lastDate").asText()));
                    case 9:
                        return day(ib.path("lastDate").asText()).compareTo(day(ia.path("lastDate").asText()));
                    case 4:
                        return a.path("description").asText().compareToIgnoreCase(b.path("description").asText());
                    case 5:
                        return b.path("description").asText().compareToIgnoreCase(a.path("description").asText());
                    default:
                        return 0;
                }
            }
        });
        return bought;
    }

    /** The yyyy-MM-dd day of a date as stored (a day or a full timestamp). */
    private static String day(String date) {
        return date.length() > 10 ? date.substring(0, 10) : date;
    }
}
