/*
 * Stands in for the ERP API's order endpoints (the customer's ERP, which cannot be had here):
 * GET /sales/customers/{shipTo}/orders (order search by type, text, item, dates and ship-to),
 * GET /sales/orders/{orderId}/releases/{releaseId} (one release with its lines and totals),
 * PUT .../updateOrderHeader and .../updateOrderLines (apply the app's overrides),
 * PUT /sales/orders/{orderId}/sendemail (records the message), POST .../printorder (records the
 * job for the printer named) and the ERP printer locations and printers under
 * /environment/systems/erp/printerLocations. Answers are computed from the "orders" array
 * (stubs/data/orders.json and the orders the app submitted), "products", "printerLocations" and
 * "printers", and from what the app sends.
 */
package stub;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class OrderHandler extends StubHandler {

    private final String area;
    private final StubHandler next;

    /**
     * area: "customers" or "orders" (below /innovo/api/sales) or "printers"; calls of the area
     * this handler does not answer go to next, when given (another area sharing the context).
     */
    public OrderHandler(StubData data, String area, StubHandler next) {
        super(data);
        this.area = area;
        this.next = next;
    }

    @Override
    protected void handle(Call call) throws IOException {
        if (area.equals("customers") && call.is("GET", "*", "orders") && !"4".equals(call.query.get("ordertype"))) {
            search(call, call.path.get(0));
        } else if (area.equals("orders") && call.path.size() >= 3 && call.path.get(1).equals("releases")) {
            release(call);
        } else if (area.equals("orders") && call.is("PUT", "*", "sendemail")) {
            email(call);
        } else if (area.equals("orders") && call.is("POST", "*", "printorder")) {
            print(call);
        } else if (area.equals("printers") && call.is("GET")) {
            ObjectNode body = StubData.MAPPER.createObjectNode();
            // The whole printerLocations table is returned as stored, and any query parameters are
            // ignored.
            body.put("printerLocations", this.data.table("printerLocations"));
            ok(call, body);
        } else if (area.equals("printers") && call.is("GET", "*", "printers")) {
            ObjectNode body = StubData.MAPPER.createObjectNode();
            ArrayNode printers = body.putArray("printers");
            for (ObjectNode printer : this.data.find("printers", "locationId", call.path.get(0))) {
                ObjectNode row = printers.addObject();
                row.put("id", printer.path("id").asText());
                row.put("name", printer.path("name").asText());
            }
            // The isEclipseForms flag is a fixed false for every printer location.
            body.put("isEclipseForms", false);
            ok(call, body);
        } else if (next != null) {
            next.handle(call);
        } else {
            notFound(call);
        }
    }

    /** The order type code of a stored order: 0 bid, 1 open order, 2 invoice (by its status). */
    static int typeOf(JsonNode order) {
        String status = order.path("orderStatus").asText().toUpperCase(Locale.US);
        return status.startsWith("B") ? 0 : status.startsWith("I") ? 2 : 1;
    }

    private void search(Call call, String shipTo) throws IOException {
        int type = Integer.parseInt(value(call, "ordertype", "3"));
        String customer = value(call, "searchst", shipTo);
        String text = value(call, "searchtext", "").toLowerCase(Locale.US);
        String itemText = value(call, "itemtext", "").toLowerCase(Locale.US);
        Date start;
        Date end;
        try {
            start = parseAppDate(call.query.get("stdt"));
            end = parseAppDate(call.query.get("edt"));
        } catch (ParseException e) {
            error(call, 400, "Bad date: " + e.getMessage());
            return;
        }
        ObjectNode body = StubData.MAPPER.createObjectNode();
        ArrayNode found = body.putArray("orders");
        for (JsonNode order : this.data.table("orders")) {
            if (!customer.equalsIgnoreCase(order.path("shipToCustomerId").asText())
                    && !customer.equalsIgnoreCase(order.path("billToCustomerId").asText())) {
                continue;
            }
            if ((type != 3 && typeOf(order) != type) || !textMatches(order, value(call, "searchtype", "3"), text)
                    || !itemMatches(order, value(call, "itemtype", "3"), itemText)) {
                continue;
            }
            Date date = parseStoredDate(order.path("orderDate").asText());
            if ((start != null && (date == null || date.before(start))) || (end != null && (date == null || date.after(end)))) {
                continue;
            }
            ObjectNode row = StubData.copy((ObjectNode) order);
            row.remove("orderLines");
            row.remove("shippingAddress");
            found.add(row);
        }
        ok(call, body);
    }

    private static String value(Call call, String name, String otherwise) {
        String value = call.query.get(name);
        return value == null || value.isEmpty() ? otherwise : value;
    }

    /** searchtype 0 order number, 1 customer PO, 2 release number, 3 any of them. */
    private static boolean textMatches(JsonNode order, String searchType, String text) {
        if (text.isEmpty()) {
            return true;
        }
        String[] fields = {"orderId", "customerPo", "releaseNumber"};
        int which = Integer.parseInt(searchType);
        for (int i = 0; i < fields.length; i++) {
            if ((which == 3 || which == i) && order.path(fields[i]).asText().toLowerCase(Locale.US).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** itemtype 0 customer part number, 1 catalogue number, 2 keyword, 3 product id. */
    private boolean itemMatches(JsonNode order, String itemType, String text) {
        if (text.isEmpty()) {
            return true;
        }
        int which = Integer.parseInt(itemType);
        for (JsonNode line : order.path("orderLines")) {
            String productId = line.path("productId").asText();
            ObjectNode product = this.data.first("products", "productId", productId);
            String value;
            if (which == 0) {
                value = line.path("customerPartNumber").asText();
            } else if (which == 1) {
                value = product == null ? "" : product.path("catalogNumber").asText();
            } else if (which == 2) {
                value = line.path("productDescription").asText() + " " + (product == null ? "" : product.path("keywords").asText());
            } else {
                value = productId;
            }
            value = value.toLowerCase(Locale.US);
            if (which == 3 ? value.equals(text) : value.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The app sends dates in the device's short style (en-US: M/d/yy). */
    private static Date parseAppDate(String text) throws ParseException {
        return text == null || text.isEmpty() ? null : DateFormat.getDateInstance(DateFormat.SHORT, Locale.US).parse(text);
    }

    private static Date parseStoredDate(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private ObjectNode findOrder(String orderId, String releaseId) {
        for (ObjectNode order : this.data.find("orders", "orderId", orderId)) {
            if (releaseId == null || releaseId.equals(order.path("orderReleaseId").asText())) {
                return order;
            }
        }
        return null;
    }

    private void release(Call call) throws IOException {
        ObjectNode order = findOrder(call.path.get(0), call.path.get(2));
        if (order == null) {
            error(call, 404, "No order " + call.path.get(0) + " release " + call.path.get(2) + ".");
            return;
        }
        if (call.path.size() == 4 && call.method.equals("PUT")) {
            // Invoices (status starting with I) and orders flagged editNotAllowed refuse both
            // header and line updates with 409; every other order accepts them.
            if (typeOf(order) == 2 || order.path("editNotAllowed").asBoolean()) {
                error(call, 409, "Order " + call.path.get(0) + " can no longer be changed.");
                return;
            }
            ObjectNode sent = call.json();
            synchronized (this.data) {
                if (call.path.get(3).equals("updateOrderHeader")) {
                    updateHeader(order, sent.path("order").path("orderOverrides"));
                } else if (call.path.get(3).equals("updateOrderLines")) {
                    updateLines(order, sent.path("orderLines"));
                } else {
                    notFound(call);
                    return;
                }
            }
        } else if (call.path.size() != 3 || !call.method.equals("GET")) {
            notFound(call);
            return;
        }
        ok(call, releaseOf(order));
    }

    private static void updateHeader(ObjectNode order, JsonNode overrides) {
        String[][] fields = {{"customerPo", "customerPo"}, {"releaseNumber", "releaseNumber"}, {"requiredDate", "requestedDate"},
            {"shipVia", "shipVia"}, {"shippingInstructions", "shippingInstructions"}, {"internalNotes", "internalNotes"},
            {"orderStatus", "orderStatus"}};
        for (String[] field : fields) {
            JsonNode value = overrides.get(field[0]);
            if (value != null && !value.isNull()) {
                order.put(field[1], value);
            }
        }
    }

    /**
     * Applies each line's overrides: a delete, a quantity, a price or a comment; new lines are
     * added, priced from their product as the cart's reprice does.
     */
    private void updateLines(ObjectNode order, JsonNode sentLines) {
        ArrayNode lines = (ArrayNode) order.path("orderLines");
        for (JsonNode sent : sentLines) {
            JsonNode change = sent.path("lineOverrides");
            String lineId = sent.path("lineItemId").asText();
            ObjectNode line = null;
            for (JsonNode stored : lines) {
                if (!lineId.isEmpty() && lineId.equals(stored.path("lineItemId").asText())) {
                    line = (ObjectNode) stored;
                }
            }
            if (line == null) {
                line = StubData.copy((ObjectNode) sent);
                line.remove("lineOverrides");
                line.put("lineItemId", String.valueOf(lines.size() + 1));
                ObjectNode product = this.data.first("products", "productId", line.path("productId").asText());
                if (product != null) {
                    CartHandler.priceLine(this.data, line, product, order.path("shipToCustomerId").asText(), change.path("quantity").asInt());
                }
                lines.add(line);
            }
            if (change.path("deleteProduct").asBoolean()) {
                for (Iterator<JsonNode> it = lines.iterator(); it.hasNext(); ) {
                    if (it.next() == line) {
                        it.remove();
                    }
                }
                continue;
            }
            if (change.path("quantity").asInt() > 0) {
                line.put("orderQuantity", change.path("quantity").asDouble());
            }
            if (change.path("price").isNumber() && change.path("price").asDouble() != line.path("unitPrice").asDouble()) {
                line.put("unitPrice", change.path("price").asDouble());
                line.put("priceOverride", true);
            }
            if (change.has("productComment") && !change.get("productComment").isNull()) {
                line.put("productComment", change.get("productComment").asText());
            }
            line.put("extendedPrice", Math.round(line.path("orderQuantity").asDouble() * line.path("unitPrice").asDouble()
                    / Math.max(1, line.path("pricePerQty").asInt(1)) * 100) / 100.0);
        }
    }

    /** The release as the app reads it: the order with its totals computed from its lines. */
    static ObjectNode releaseOf(ObjectNode stored) {
        ObjectNode order = StubData.copy(stored);
        ArrayNode lines = (ArrayNode) order.remove("orderLines");
        order.remove("shippingAddress");
        double subtotal = 0;
        for (JsonNode line : lines == null ? StubData.MAPPER.createArrayNode() : lines) {
            subtotal += line.path("extendedPrice").asDouble();
        }
        subtotal = Math.round(subtotal * 100) / 100.0;
        order.put("subtotalAmount", subtotal);
        order.put("total", Math.round((subtotal + order.path("taxAmount").asDouble() + order.path("freightAmount").asDouble()
                + order.path("handlingAmount").asDouble() - order.path("discountAmount").asDouble()) * 100) / 100.0);
        ObjectNode release = StubData.MAPPER.createObjectNode();
        release.put("order", order);
        release.put("orderLines", lines == null ? StubData.MAPPER.createArrayNode() : lines);
        return release;
    }

    private void email(Call call) throws IOException {
        ObjectNode mail = call.json();
        String address = mail.path("emailAddress").asText();
        if (findOrder(call.path.get(0), null) == null) {
            error(call, 404, "No order " + call.path.get(0) + ".");
            return;
        }
        for (String one : address.split("[,;]")) {
            if (!one.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                error(call, 400, "Not an e-mail address: " + one.trim());
                return;
            }
        }
        ObjectNode sent = StubData.MAPPER.createObjectNode();
        sent.put("orderId", call.path.get(0));
        sent.put("emailAddress", address);
        sent.put("message", mail.path("message").asText());
        this.data.add("sentEmails", sent);
        // Nothing is mailed; the request only adds a row to sentEmails, and the answer has an
        // empty body.
        send(call, 200, null);
    }

    private void print(Call call) throws IOException {
        String printer = value(call, "printer", "");
        String location = value(call, "printerlocation", "");
        boolean known = false;
        for (ObjectNode one : this.data.find("printers", "id", printer)) {
            known |= one.path("locationId").asText().equals(location);
        }
        if (!known) {
            error(call, 400, printer.isEmpty() ? "No printer is chosen." : "No printer " + printer + " at " + location + ".");
            return;
        }
        if (findOrder(call.path.get(0), null) == null) {
            error(call, 404, "No order " + call.path.get(0) + ".");
            return;
        }
        ObjectNode job = StubData.MAPPER.createObjectNode();
        job.put("orderId", call.path.get(0));
        job.put("printer", printer);
        job.put("printerLocation", location);
        this.data.add("printJobs", job);
        // Nothing is printed; the job is only added to printJobs once the printer and location
        // pair is known and the order exists.
        send(call, 200, null);
    }
}
