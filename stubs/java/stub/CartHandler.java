/*
 * Stands in for the ERP's cart and order-entry endpoints (the customer's ERP API, which cannot be
 * had here): POST /sales/customers/{shipTo}/cart/reprice, POST /sales/cart/changePrice,
 * POST /sales/customers/{shipTo}/orders, PUT /sales/cart/savedCart and
 * GET /sales/users/{alias}/cart/savedCart. Prices are computed from the products (price, quantity
 * breaks, cost) and the customer's prices in the data (stubs/data/cart.json); submitted orders are
 * stored in the "orders" array with a new number.
 */
package stub;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class CartHandler extends StubHandler {

    private final String area;

    /** area: "customers", "cart" or "users" (below /innovo/api/sales). */
    public CartHandler(StubData data, String area) {
        super(data);
        this.area = area;
    }

    @Override
    protected void handle(Call call) throws IOException {
        if (this.area.equals("customers") && call.is("POST", "*", "cart", "reprice")) {
            reprice(call, call.path.get(0));
        } else if (this.area.equals("customers") && call.is("POST", "*", "orders")) {
            submitOrder(call, call.path.get(0));
        } else if (this.area.equals("cart") && call.is("POST", "changePrice")) {
            changePrice(call);
        } else if (this.area.equals("cart") && call.is("PUT", "savedCart")) {
            saveCart(call);
        } else if (this.area.equals("users") && call.is("GET", "*", "cart", "savedCart")) {
            ObjectNode saved = this.data.first("savedCarts", "user", call.path.get(0));
            ObjectNode body = StubData.MAPPER.createObjectNode();
            body.put("savedCartItems", saved == null ? StubData.MAPPER.createArrayNode() : saved.get("savedCartItems"));
            ok(call, body);
        } else {
            notFound(call);
        }
    }

    private void reprice(Call call, String shipTo) throws IOException {
        ObjectNode request = call.json();
        ArrayNode prices = StubData.MAPPER.createArrayNode();
        for (JsonNode item : request.path("items")) {
            String productId = item.path("productId").asText();
            // An order's comment (C) and subtotal (S) lines are no products: they get no price.
            if (productId.equals("C") || productId.equals("S")) {
                continue;
            }
            ObjectNode product = this.data.first("products", "productId", productId);
            if (product == null) {
                error(call, 404, "No product " + productId + ".");
                return;
            }
            int quantity = item.path("quantity").asInt();
            int perQty = Math.max(1, product.path("price").path("pricePerQty").asInt(1));
            double price = priceFor(this.data, product, shipTo, quantity);
            double cogs = product.path("cost").path("cogs").asDouble(0);
            double comm = product.path("cost").path("comm").asDouble(cogs);
            ObjectNode out = prices.addObject();
            out.put("cartId", item.path("cartId").asText());
            if (!item.path("parentCartId").isNull() && !item.path("parentCartId").isMissingNode()) {
                out.put("parentCartId", item.path("parentCartId").asText());
            }
            out.put("productId", productId);
            out.put("description", product.path("description").asText());
            out.put("quantity", quantity);
            out.put("price", price);
            out.put("pricePerQty", perQty);
            out.put("unitPrice", price / perQty);
            out.put("priceUom", text(product.path("price").path("uom"), "EA"));
            out.put("sellPackQty", Math.max(1, product.path("packInfo").path("sellPackQty").asInt(1)));
            out.put("defaultUom", text(product.path("price").path("uom"), "EA"));
            out.put("lowestUom", text(product.path("price").path("uom"), "EA"));
            out.put("imageUrl", text(product.path("thumbnailURL"), ""));
            out.put("availType", product.path("availability").path("availType").asInt(0));
            out.put("cogsCost", cogs * quantity / perQty);
            out.put("commCost", comm * quantity / perQty);
            out.put("unitCogsCost", cogs / perQty);
            out.put("unitCommCost", comm / perQty);
            out.put("cogsGP", gp(price, cogs));
            out.put("commGP", gp(price, comm));
            out.put("currentBasis", "List");
            out.put("currentFormula", "");
            ArrayNode basis = out.putArray("basisNames");
            basis.add("List");
            basis.add("Cost");
        }
        ObjectNode body = StubData.MAPPER.createObjectNode();
        body.put("prices", prices);
        ok(call, body);
    }

    /**
     * The price per pricePerQty: the product's price, the quantity break the quantity reaches, or
     * the customer's own price for the ship-to (or its bill-to), whichever is lowest.
     */
    private static double priceFor(StubData data, ObjectNode product, String shipTo, int quantity) {
        double price = product.path("price").path("price").asDouble();
        int reached = 0;
        for (JsonNode qtyBreak : product.path("qtyBreaks")) {
            int point = Integer.parseInt(text(qtyBreak.path("breakPoint"), "0").trim());
            if (point <= quantity && point >= reached && qtyBreak.has("price")) {
                reached = point;
                price = Math.min(price, qtyBreak.path("price").asDouble());
            }
        }
        for (ObjectNode own : data.find("customerPrices", "productId", product.path("productId").asText())) {
            if (own.path("customerId").asText().equalsIgnoreCase(shipTo)) {
                price = Math.min(price, own.path("price").asDouble());
            }
        }
        return price;
    }

    /** Gives a stored order line its product's price for the quantity, per pricePerQty, with its UOM. */
    static void priceLine(StubData data, ObjectNode line, ObjectNode product, String shipTo, int quantity) {
        line.put("unitPrice", priceFor(data, product, shipTo, quantity));
        line.put("pricePerQty", Math.max(1, product.path("price").path("pricePerQty").asInt(1)));
        line.put("priceUom", product.path("price").path("uom").asText());
    }

    private static double gp(double price, double cost) {
        return price == 0 ? 0 : Math.round((price - cost) / price * 10000) / 100.0;
    }

    /**
     * A salesperson's price, GP% or basis and formula override: refused below the product's cost,
     * else the new price with its unit price and GP.
     */
    private void changePrice(Call call) throws IOException {
        ObjectNode request = call.json();
        ObjectNode product = this.data.first("products", "productId", request.path("productId").asText());
        if (product == null) {
            error(call, 404, "No product " + request.path("productId").asText() + ".");
            return;
        }
        int perQty = Math.max(1, product.path("price").path("pricePerQty").asInt(1));
        double cogs = product.path("cost").path("cogs").asDouble(0);
        double comm = product.path("cost").path("comm").asDouble(cogs);
        double price;
        if (present(request, "priceOverride")) {
            price = request.path("priceOverride").asDouble();
        } else if (present(request, "gpOverride") && request.path("gpOverride").asDouble() < 100) {
            price = Math.round(cogs / (1 - request.path("gpOverride").asDouble() / 100) * 100) / 100.0;
        } else if (present(request, "basis")) {
            price = fromBasis(product, request.path("basis").asText(), text(request.path("formula"), ""));
        } else {
            price = -1;
        }
        ObjectNode body = copyOf(request);
        if (price < 0) {
            body.put("changeAllowed", false);
            body.put("message", "Enter a price, a GP% below 100, or a basis (List or Cost) with a formula such as *1.4 or -10%.");
        } else if (price < cogs) {
            body.put("changeAllowed", false);
            body.put("message", "The price is below the cost of " + cogs + ".");
        } else {
            body.put("changeAllowed", true);
            body.put("updatedPrice", price);
            body.put("updatedUnitPrice", price / perQty);
            body.put("updatedGP", gp(price, cogs));
            body.put("updatedGPCogsCost", gp(price, cogs));
            body.put("updatedGPCommCost", gp(price, comm));
        }
        ok(call, body);
    }

    /**
     * The price from a basis, the product's list price or its cost, and a formula: none, a factor
     * ("*1.4") or a percent up or down ("+5%", "-10%"); -1 for an unknown basis or formula.
     */
    private static double fromBasis(ObjectNode product, String basis, String formula) {
        double base;
        if (basis.equals("List")) {
            base = product.path("price").path("listPrice").asDouble();
        } else if (basis.equals("Cost")) {
            base = product.path("cost").path("cogs").asDouble(0);
        } else {
            return -1;
        }
        String f = formula.trim();
        try {
            if (f.startsWith("*")) {
                base *= Double.parseDouble(f.substring(1));
            } else if (f.endsWith("%")) {
                base *= 1 + Double.parseDouble(f.substring(0, f.length() - 1)) / 100;
            } else if (!f.isEmpty()) {
                return -1;
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        return Math.round(base * 100) / 100.0;
    }

    private static String text(JsonNode node, String otherwise) {
        return node == null || node.isMissingNode() || node.isNull() ? otherwise : node.asText();
    }

    private static boolean present(JsonNode node, String field) {
        return node.has(field) && !node.get(field).isNull();
    }

    private static ObjectNode copyOf(ObjectNode request) {
        return StubData.copy(request);
    }

    /**
     * Stores the submitted order (lines with no quantity are left out) under a new number and
     * answers its confirmation. A product line sent without a unit price gets the reprice's, per
     * pricePerQty as the order line update stores it.
     */
    private void submitOrder(Call call, String shipTo) throws IOException {
        ObjectNode submittal = call.json();
        ArrayNode lines = StubData.MAPPER.createArrayNode();
        double total = 0;
        for (JsonNode line : submittal.path("orderLines")) {
            if (line.path("orderQuantity").asDouble() > 0 || text(line.path("productId"), "").isEmpty()) {
                ObjectNode product = this.data.first("products", "productId", line.path("productId").asText());
                if (product != null && line.path("unitPrice").asDouble() == 0) {
                    priceLine(this.data, (ObjectNode) line, product, shipTo, line.path("orderQuantity").asInt());
                }
                lines.add(line);
                total += line.path("extendedPrice").asDouble();
            }
        }
        if (lines.size() == 0) {
            error(call, 400, "The order has no lines.");
            return;
        }
        ArrayNode orders = this.data.table("orders");
        String orderId;
        synchronized (this.data) {
            orderId = "S" + (100001 + orders.size());
            ObjectNode customer = this.data.first("customers", "customerId", shipTo);
            ObjectNode order = orders.addObject();
            order.put("orderId", orderId);
            order.put("orderReleaseId", orderId + ".1");
            order.put("shipToCustomerId", shipTo);
            order.put("shipToCustomerName", customer == null ? "" : text(customer.path("name"), ""));
            order.put("billToCustomerId", text(submittal.path("customerId"), shipTo));
            order.put("customerPo", text(submittal.path("customerPo"), ""));
            order.put("releaseNumber", text(submittal.path("releaseNumber"), ""));
            order.put("orderDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date()));
            order.put("requestedDate", submittal.get("requiredDate"));
            order.put("orderStatus", text(submittal.path("orderStatus"), "O-Open"));
            order.put("orderedBy", (text(submittal.path("orderByFirstName"), "") + " " + text(submittal.path("orderByLastName"), "")).trim());
            order.put("shipVia", text(submittal.path("shipVia"), ""));
            order.put("shippingInstructions", text(submittal.path("shipInstr"), ""));
            order.put("internalNotes", text(submittal.path("internalNotes"), ""));
            order.put("shipBranch", text(submittal.path("shipBranch"), ""));
            order.put("salesBranch", text(submittal.path("homeBranch"), ""));
            order.put("shippingAddress", submittal.get("shippingAddress"));
            order.put("subtotalAmount", total);
            order.put("total", total);
            order.put("orderLines", lines);
        }
        ObjectNode confirmation = StubData.MAPPER.createObjectNode();
        confirmation.put("orderId", orderId);
        confirmation.put("orderReleaseId", orderId + ".1");
        confirmation.put("orderType", text(submittal.path("orderStatus"), "O-Open").startsWith("B") ? "Bid" : "Order");
        ok(call, confirmation);
    }

    /** Keeps the user's saved cart, replacing the one saved before. */
    private void saveCart(Call call) throws IOException {
        String user = call.query.get("user");
        if (user == null || user.isEmpty()) {
            error(call, 400, "The user is missing.");
            return;
        }
        ObjectNode body = call.json();
        synchronized (this.data) {
            ObjectNode saved = this.data.first("savedCarts", "user", user);
            if (saved == null) {
                saved = this.data.table("savedCarts").addObject();
                saved.put("user", user);
            }
            saved.put("savedCartItems", body.path("savedCartItems").isArray() ? body.get("savedCartItems") : StubData.MAPPER.createArrayNode());
        }
        ok(call, body);
    }
}
