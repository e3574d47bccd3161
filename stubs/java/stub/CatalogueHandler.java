/*
 * Stands in for the ERP API's catalogue endpoints (the customer's ERP, which cannot be had here):
 * GET /commerce/products (search text, drill, promo, sort, paging by startindex/maxresults, or a
 * pns list), GET /commerce/products/{pn} (404 for an unknown item), GET /commerce/drills[/{parent}],
 * GET /sales/promos, GET /sales/customers/{shipTo}/products/{productId}/branchavail,
 * GET /sales/customers/{shipTo}/branches, and PUT /images/product/.{pn} (stores the uploaded
 * image, then served by GET at the same path and named in the product's imageURL). Answers are
 * computed from the products, drills, promos and branches of stubs/data/catalogue.json and the
 * request; the include list decides which parts of a product are sent.
 */
package stub;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class CatalogueHandler extends StubHandler {

    private static final int PAGE_SIZE = 10;

    /** The stub's own fields of a product record, never sent. */
    private static final List<String> STUB_FIELDS = Arrays.asList("drills", "promos", "stock", "popularity", "brand");

    private final String area;

    /** area: "products", "drills" (below /commerce), "promos", "customers" (below /sales) or "product" (below /images). */
    public CatalogueHandler(StubData data, String area) {
        super(data);
        this.area = area;
    }

    @Override
    protected void handle(Call call) throws IOException {
        if (this.area.equals("products") && call.is("GET")) {
            searchProducts(call);
        } else if (this.area.equals("products") && call.is("GET", "*")) {
            ObjectNode product = findProduct(call.path.get(0), call.query.get("upc"));
            if (product == null) {
                error(call, 404, "Product " + call.path.get(0) + " was not found.");
            } else {
                ok(call, answer(product, includes(call)));
            }
        } else if (this.area.equals("drills") && call.method.equals("GET") && call.path.size() <= 1) {
            drills(call, call.path.isEmpty() ? null : call.path.get(0));
        } else if (this.area.equals("promos") && call.is("GET")) {
            promos(call);
        } else if (this.area.equals("customers") && call.is("GET", "*", "products", "*", "branchavail")) {
            branchAvail(call, call.path.get(2));
        } else if (this.area.equals("customers") && call.is("GET", "*", "branches")) {
            ObjectNode body = StubData.MAPPER.createObjectNode();
            body.putArray("branches").addAll(new ArrayList<JsonNode>(this.data.find("branches", null, null)));
            ok(call, body);
        } else if (this.area.equals("product") && call.is("PUT", "*") && call.path.get(0).startsWith(".")) {
            storeImage(call, call.path.get(0).substring(1));
        } else if (this.area.equals("product") && call.is("GET", "*") && image(call.path.get(0).substring(1)) != null) {
            byte[] image = image(call.path.get(0).substring(1));
            call.exchange.getResponseHeaders().set("Content-Type", "image/png");
            call.exchange.sendResponseHeaders(200, image.length);
            OutputStream os = call.exchange.getResponseBody();
            os.write(image);
            os.close();
        } else {
            notFound(call);
        }
    }

    private ObjectNode findProduct(String pn, String upc) {
        for (ObjectNode product : this.data.find("products", null, null)) {
            if (pn.equalsIgnoreCase(product.path("partNumber").asText()) || pn.equalsIgnoreCase(product.path("productId").asText())
                    || (upc != null && !upc.isEmpty() && hasUpc(product, upc))) {
                return product;
            }
        }
        return null;
    }

    private static boolean hasUpc(ObjectNode product, String upc) {
        if (upc.equals(product.path("upc").asText())) {
            return true;
        }
        for (JsonNode code : product.path("upcCodes")) {
            if (upc.equals(code.path("code").asText())) {
                return true;
            }
        }
        return false;
    }

    private static List<String> includes(Call call) {
        String include = call.query.get("include");
        return include == null ? Collections.<String>emptyList() : Arrays.asList(include.split(","));
    }

    private void searchProducts(Call call) throws IOException {
        List<String> include = includes(call);
        List<ObjectNode> found = new ArrayList<ObjectNode>();
        String pns = call.query.get("pns");
        if (pns != null) {
            for (String pn : pns.split(",")) {
                ObjectNode product = pn.isEmpty() ? null : findProduct(pn, null);
                if (product != null) {
                    found.add(product);
                }
            }
        } else {
            String search = call.query.get("search");
            String drill = call.query.get("drill");
            String promo = call.query.get("promoid");
            // the reorder pad lists the products bought before, with or without a search text
            boolean reorderPad = include.contains("reorderpad");
            if (empty(search) && empty(drill) && empty(promo) && !reorderPad) {
                error(call, 400, "Give a search text, a category or a promotion.");
                return;
            }
            // drill is a category, or a part number whose categories the search stays near
            ObjectNode near = empty(drill) || isDrill(drill) ? null : findProduct(drill, null);
            for (ObjectNode product : this.data.find("products", null, null)) {
                if ((empty(search) || matches(product, search))
                        && (empty(drill) || (near != null ? sharesDrill(product, near) : inDrill(product, drill)))
                        && (empty(promo) || contains(product.path("promos"), promo))) {
                    found.add(product);
                }
            }
            sort(found, call.query.get("sortby"));
            found = reorderPad ? ReorderPad.apply(this.data, call.query.get("cn"), found, call.query.get("sortby")) : found;
        }
        int total = found.size();
        int start = Math.max(0, intParam(call, "startindex", 0));
        int max = intParam(call, "maxresults", PAGE_SIZE);
        int end = max < 0 ? total : Math.min(total, start + max);
        ObjectNode body = StubData.MAPPER.createObjectNode();
        ArrayNode list = body.putArray("products");
        for (int i = start; i < end; i++) {
            list.add(answer(found.get(i), include));
        }
        ObjectNode paging = body.putObject("paging");
        paging.put("queryId", String.valueOf(call.exchange.getRequestURI().getRawQuery().hashCode()));
        paging.put("startIndex", start);
        paging.put("maxResults", max < 0 ? total : max);
        paging.put("totalItems", total);
        paging.put("endIndex", Math.max(start, end) - 1);
        ok(call, body);
    }

    private static boolean empty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static int intParam(Call call, String name, int fallback) {
        String value = call.query.get(name);
        return empty(value) ? fallback : Integer.parseInt(value.trim());
    }

    /** Every word of the search is in the part number, description, keywords, catalogue number or a code. */
    private static boolean matches(ObjectNode product, String search) {
        StringBuilder text = new StringBuilder();
        for (String field : new String[] {"partNumber", "description", "keywords", "catalogNumber", "upc", "custPN", "brand"}) {
            text.append(' ').append(product.path(field).asText());
        }
        for (JsonNode code : product.path("upcCodes")) {
            text.append(' ').append(code.path("code").asText());
        }
        String haystack = text.toString().toLowerCase(Locale.US);
        for (String word : search.toLowerCase(Locale.US).trim().split("\\s+")) {
            if (!haystack.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private boolean isDrill(String id) {
        return this.data.first("drills", "id", id) != null;
    }

    /** The product is in the drill or in one below it. */
    private boolean inDrill(ObjectNode product, String drillId) {
        for (JsonNode drill : product.path("drills")) {
            for (String id = drill.asText(); id != null; ) {
                if (id.equalsIgnoreCase(drillId)) {
                    return true;
                }
                ObjectNode record = this.data.first("drills", "id", id);
                id = record == null || !record.path("parent").isTextual() ? null : record.path("parent").asText();
            }
        }
        return false;
    }

    private static boolean sharesDrill(ObjectNode product, ObjectNode near) {
        for (JsonNode drill : near.path("drills")) {
            if (contains(product.path("drills"), drill.asText())) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(JsonNode array, String value) {
        for (JsonNode item : array) {
            if (item.asText().equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    private static double stock(ObjectNode product) {
        double sum = 0;
        for (Iterator<JsonNode> it = product.path("stock").getElements(); it.hasNext(); ) {
            sum += it.next().asDouble();
        }
        return sum;
    }

    /** The sort columns the app sends (ProductManager.ProductSortOrder); others keep the catalogue's order. */
    private static void sort(List<ObjectNode> products, String sortBy) {
        Comparator<ObjectNode> description = (a, b) -> a.path("description").asText().compareToIgnoreCase(b.path("description").asText());
        Comparator<ObjectNode> order;
        switch (empty(sortBy) ? 0 : Integer.parseInt(sortBy)) {
            case 1:
                order = (a, b) -> Double.compare(stock(b), stock(a));
                break;
            case 2:
                order = (a, b) -> Double.compare(a.path("price").path("price").asDouble(), b.path("price").path("price").asDouble());
                break;
            case 3:
                order = (a, b) -> Double.compare(b.path("price").path("price").asDouble(), a.path("price").path("price").asDouble());
                break;
            case 4:
                order = description;
                break;
            case 5:
                order = description.reversed();
                break;
            case 6:
                order = ((Comparator<ObjectNode>) (a, b) -> a.path("brand").asText().compareToIgnoreCase(b.path("brand").asText())).thenComparing(description);
                break;
            case 7:
                order = (a, b) -> Integer.compare(b.path("popularity").asInt(), a.path("popularity").asInt());
                break;
            default:
                return;
        }
        Collections.sort(products, order);
    }

    /** The product as the app's Product model has it, with the parts the include list asks for. */
    private ObjectNode answer(ObjectNode record, List<String> include) {
        ObjectNode product = StubData.copy(record);
        product.remove(STUB_FIELDS);
        if (include.contains("avail")) {
            ObjectNode availability = product.putObject("availability");
            double stock = stock(record);
            availability.put("quantity", (int) stock);
            availability.put("shipQuantity", stock > 0 ? String.valueOf((int) stock) : "0");
            if (stock <= 0) {
                availability.put("customMessage", "Call for availability");
            }
        }
        if (!include.contains("price")) {
            product.remove(Arrays.asList("price", "qtyBreaks", "cost"));
        }
        if (!include.contains("specs")) {
            product.remove("specifications");
        }
        if (!include.contains("pack")) {
            product.remove("packInfo");
        }
        if (!include.contains("reorderpad")) {
            product.remove("reorderPad");
        }
        if (!include.contains("related")) {
            product.remove(Arrays.asList("relatedProducts", "requiredProducts"));
        } else {
            markRelated(product.path("requiredProducts"), true, include.contains("reldet"));
            markRelated(product.path("relatedProducts"), false, include.contains("reldet"));
        }
        String pn = product.path("partNumber").asText();
        if (image(pn) != null) {
            String url = "http://" + this.data.getErpHost() + ":" + this.data.getErpPort() + "/innovo/api/images/product/." + pn;
            product.put("imageURL", url);
            product.put("thumbnailURL", url);
        }
        return product;
    }

    private void markRelated(JsonNode list, boolean required, boolean details) {
        for (JsonNode item : list) {
            ObjectNode related = (ObjectNode) item;
            related.put("isRequired", required);
            ObjectNode product = details ? findProduct(related.path("productId").asText(), null) : null;
            if (product != null) {
                related.put("description", product.path("description").asText());
                related.put("imageUrl", product.path("thumbnailURL").asText());
            }
        }
    }

    private void drills(Call call, String parent) throws IOException {
        if (parent != null && !isDrill(parent)) {
            error(call, 404, "Category " + parent + " was not found.");
            return;
        }
        ObjectNode body = StubData.MAPPER.createObjectNode();
        ArrayNode list = body.putArray("drills");
        for (ObjectNode drill : this.data.find("drills", null, null)) {
            JsonNode up = drill.path("parent");
            if (parent == null ? up.isNull() || up.isMissingNode() : parent.equalsIgnoreCase(up.asText())) {
                ObjectNode item = list.addObject();
                item.put("id", drill.path("id").asText());
                item.put("description", drill.path("description").asText());
                item.put("subDrillCount", this.data.find("drills", "parent", drill.path("id").asText()).size());
            }
        }
        ok(call, body);
    }

    private void promos(Call call) throws IOException {
        ObjectNode body = StubData.MAPPER.createObjectNode();
        ArrayNode list = body.putArray("promos");
        for (ObjectNode promo : this.data.find("promos", null, null)) {
            int count = 0;
            for (ObjectNode product : this.data.find("products", null, null)) {
                count += contains(product.path("promos"), promo.path("family").asText()) ? 1 : 0;
            }
            ObjectNode item = list.addObject();
            item.put("family", promo.path("family").asText());
            item.put("description", promo.path("description").asText());
            item.put("productCount", count);
        }
        ok(call, body);
    }

    private void branchAvail(Call call, String productId) throws IOException {
        ObjectNode product = findProduct(productId, null);
        if (product == null) {
            error(call, 404, "Product " + productId + " was not found.");
            return;
        }
        String uom = product.path("uomTable").path("uoms").path(0).path("uom").asText();
        ObjectNode body = StubData.MAPPER.createObjectNode();
        ArrayNode list = body.putArray("availabilityList");
        for (Iterator<Map.Entry<String, JsonNode>> it = product.path("stock").getFields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> stock = it.next();
            ObjectNode branch = this.data.first("branches", "branchId", stock.getKey());
            ObjectNode item = list.addObject();
            item.put("branch", stock.getKey());
            item.put("availQty", stock.getValue().asInt());
            item.put("availUom", uom);
            item.put("nonNetworkBranch", false);
            if (branch != null) {
                item.put("name", branch.path("name").asText());
                item.put("phone", branch.path("phone").asText());
                item.put("address", branch.path("address"));
            }
        }
        ok(call, body);
    }

    /** Keeps the multipart upload's imageData part as the product's image. */
    private void storeImage(Call call, String pn) throws IOException {
        if (findProduct(pn, null) == null) {
            error(call, 404, "Product " + pn + " was not found.");
            return;
        }
        String type = call.exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        byte[] part = at < 0 ? null : multipartPart(call.body, type.substring(at + 9).replace("\"", ""), "imageData");
        if (part == null || part.length == 0) {
            error(call, 400, "No imageData part in the upload.");
            return;
        }
        String partNumber = findProduct(pn, null).path("partNumber").asText();
        ObjectNode stored = this.data.first("productImages", "partNumber", partNumber);
        if (stored == null) {
            stored = StubData.MAPPER.createObjectNode();
            stored.put("partNumber", partNumber);
            this.data.add("productImages", stored);
        }
        stored.put("image", part);
        send(call, 200, null);
    }

    /** The image stored for the part number, or null. */
    private byte[] image(String pn) {
        ObjectNode stored = this.data.first("productImages", "partNumber", pn);
        try {
            return stored == null ? null : stored.path("image").getBinaryValue();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] multipartPart(byte[] body, String boundary, String name) throws IOException {
        String text = new String(body, "ISO-8859-1");
        String delimiter = "--" + boundary;
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd > 0 && part.substring(0, headersEnd).contains("name=\"" + name + "\"")) {
                String content = part.substring(headersEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                return content.getBytes("ISO-8859-1");
            }
        }
        return null;
    }
}
