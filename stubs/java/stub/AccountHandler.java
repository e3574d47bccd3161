/*
 * Stands in for the ERP API's account endpoints: the A/R aging summary of a ship-to or its
 * bill-to as of a date (/ar), the A/R open invoices (sales orders of type 4), approval requests
 * (/approvals: list, detail, submit, resend, delete) and customer contacts (/contacts); the
 * branch list is the catalogue handler's. Answers are computed from stubs/data/account.json
 * (arCustomers, arInvoices and the orders they bill, arPayments, arDeposits, approvals, contacts,
 * branches), the open orders of the orders table and what the app sends.
 */
package stub;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class AccountHandler extends StubHandler {

    private static final String[] BUCKETS = {"future", "current", "thirty", "sixty", "ninety", "onetwenty"};
    private static final List<String> BUCKET_NAMES = Arrays.asList("Future", "Current", "31-60", "61-90", "91-120", "Over 120");

    private int nextApproval = 1;

    public AccountHandler(StubData data) {
        super(data);
    }

    @Override
    protected void handle(Call call) throws IOException {
        String area = call.exchange.getHttpContext().getPath();
        if (area.endsWith("/ar") && call.is("GET", "customers", "*", "summary")) {
            ok(call, summary(call.path.get(1), call.query.get("customerType"), asOf(call.query.get("asOfDate"))));
        } else if (area.endsWith("/sales/customers") && call.is("GET", "*", "orders") && "4".equals(call.query.get("ordertype"))) {
            ok(call, arInvoices(call.path.get(0), call.query.get("arCustType"), asOf(call.query.get("arAsOfDate"))));
        } else if (area.endsWith("/contacts") && call.is("GET")) {
            contacts(call);
        } else if (area.endsWith("/approvals")) {
            approvals(call);
        } else {
            notFound(call);
        }
    }

    private static Date asOf(String text) {
        if (text == null || text.isEmpty()) {
            return new Date();
        }
        for (String pattern : new String[] {"yyyy-MM-dd", "M/d/yy"}) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setLenient(false);
                return format.parse(text);
            } catch (ParseException e) {
                // next pattern
            }
        }
        throw new IllegalArgumentException("Unreadable date: " + text);
    }

    private static boolean has(JsonNode record, String field) {
        return record.has(field) && !record.get(field).isNull();
    }

    private static Date day(JsonNode record, String field) {
        return has(record, field) ? asOf(record.get(field).asText()) : null;
    }

    /**
     * The invoices counted for a ship-to (customer type 1) or for every ship-to of its bill-to (2).
     */
    private List<ObjectNode> invoicesFor(String shipTo, String customerType, String table, String shipToField) {
        if ("2".equals(customerType)) {
            return this.data.find(table, "billToCustomerId", billToOf(shipTo));
        } else if ("1".equals(customerType)) {
            return this.data.find(table, shipToField, shipTo);
        }
        throw new IllegalArgumentException("customerType must be 1 (ship-to) or 2 (bill-to), not " + customerType);
    }

    /** The bill-to of a ship-to (arCustomers), or the ship-to itself. */
    private String billToOf(String shipTo) {
        ObjectNode customer = this.data.first("arCustomers", "customerId", shipTo);
        return customer != null && has(customer, "billToCustomerId") ? customer.get("billToCustomerId").asText() : shipTo;
    }

    /** The total of the open orders (orders table) of the ship-to (1) or of every ship-to of its bill-to (2). */
    private double openOrders(String shipTo, String customerType) {
        double amount = 0;
        String billTo = billToOf(shipTo);
        for (ObjectNode order : this.data.find("orders", null, null)) {
            String orderShipTo = order.path("shipToCustomerId").asText();
            boolean counted = "2".equals(customerType) ? billToOf(orderShipTo).equalsIgnoreCase(billTo) : orderShipTo.equalsIgnoreCase(shipTo);
            if (counted && OrderHandler.typeOf(order) == 1) {
                amount += OrderHandler.releaseOf(order).path("order").path("total").asDouble();
            }
        }
        return amount;
    }

    /** The aging bucket of an invoice dated date as of asOf: 0 future ... 5 over 120 days. */
    private static int bucket(Date date, Date asOf) {
        long days = TimeUnit.MILLISECONDS.toDays(asOf.getTime() - date.getTime());
        return days < 0 ? 0 : (int) Math.min(5, 1 + days / 30);
    }

    private ObjectNode summary(String shipTo, String customerType, Date asOf) {
        double[] amounts = new double[BUCKETS.length];
        double total = 0, mtd = 0, ytd = 0, lastSaleAmount = 0, paidDays = 0;
        int paid = 0;
        Date lastSale = null;
        Calendar asOfCal = Calendar.getInstance();
        asOfCal.setTime(asOf);
        for (ObjectNode invoice : invoicesFor(shipTo, customerType, "arInvoices", "shipToCustomerId")) {
            Date date = day(invoice, "orderDate");
            if (date.after(asOf)) {
                continue;
            }
            Date paidDate = day(invoice, "paidDate");
            double balance = (paidDate != null && paidDate.after(asOf)) ? invoice.path("total").asDouble() : invoice.path("balance").asDouble();
            int b = bucket(date, asOf);
            amounts[b] += balance;
            total += balance;
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            if (cal.get(Calendar.YEAR) == asOfCal.get(Calendar.YEAR)) {
                ytd += invoice.path("total").asDouble();
                if (cal.get(Calendar.MONTH) == asOfCal.get(Calendar.MONTH)) {
                    mtd += invoice.path("total").asDouble();
                }
            }
            if (lastSale == null || date.after(lastSale)) {
                lastSale = date;
                lastSaleAmount = invoice.path("total").asDouble();
            }
            if (paidDate != null && !paidDate.after(asOf)) {
                paidDays += TimeUnit.MILLISECONDS.toDays(paidDate.getTime() - date.getTime());
                paid++;
            }
        }
        ObjectNode summary = StubData.MAPPER.createObjectNode();
        for (int i = 0; i < BUCKETS.length; i++) {
            summary.put(BUCKETS[i], amounts[i]);
        }
        summary.put("total", total);
        summary.put("openOrdersAmount", openOrders(shipTo, customerType));
        double deposits = 0;
        for (ObjectNode deposit : invoicesFor(shipTo, customerType, "arDeposits", "customerId")) {
            deposits += day(deposit, "date").after(asOf) ? 0 : deposit.path("amount").asDouble();
        }
        summary.put("deposits", deposits);
        summary.putPOJO("arBucketNames", BUCKET_NAMES);
        summary.put("mtdAmount", mtd);
        summary.put("ytdAmount", ytd);
        summary.put("daysToPay", paid == 0 ? 0 : paidDays / paid);
        if (lastSale != null) {
            summary.put("lastSale", lastSale.getTime());
            summary.put("lastSaleAmount", lastSaleAmount);
        }
        Date lastPayment = null;
        for (ObjectNode payment : invoicesFor(shipTo, customerType, "arPayments", "customerId")) {
            Date date = day(payment, "date");
            if (!date.after(asOf) && (lastPayment == null || date.after(lastPayment))) {
                lastPayment = date;
                summary.put("lastPayment", date.getTime());
                summary.put("lastPaymentAmount", payment.path("amount").asDouble());
            }
        }
        ObjectNode customer = this.data.first("arCustomers", "customerId", shipTo);
        if ("2".equals(customerType) && customer != null && has(customer, "billToCustomerId")) {
            customer = this.data.first("arCustomers", "customerId", customer.get("billToCustomerId").asText());
        }
        if (customer != null) {
            double limit = customer.path("creditLimit").asDouble();
            summary.put("creditLimit", limit);
            summary.put("creditAvail", limit - total);
            summary.put("terms", customer.path("terms").getTextValue());
            summary.put("creditMessage", customer.path("creditMessage").getTextValue());
            if (total > limit) {
                summary.put("warningMessage", "Balance is over the credit limit");
            }
        }
        return summary;
    }

    /** The invoices with an open balance as of the date, each with its aging flag (1 future ... 6). */
    private ObjectNode arInvoices(String shipTo, String customerType, Date asOf) {
        ObjectNode list = StubData.MAPPER.createObjectNode();
        ArrayNode orders = list.putArray("orders");
        for (ObjectNode invoice : invoicesFor(shipTo, customerType, "arInvoices", "shipToCustomerId")) {
            Date date = day(invoice, "orderDate");
            Date paidDate = day(invoice, "paidDate");
            double balance = (paidDate != null && paidDate.after(asOf)) ? invoice.path("total").asDouble() : invoice.path("balance").asDouble();
            if (date.after(asOf) || balance == 0) {
                continue;
            }
            ObjectNode order = StubData.copy(invoice);
            order.remove("paidDate");
            order.put("orderDate", date.getTime());
            order.put("shipDate", day(invoice, "shipDate").getTime());
            order.put("balance", balance);
            order.put("arAgeFlag", bucket(date, asOf) + 1);
            order.put("orderStatus", "Invoiced");
            // The invoiced order (orders table) gives the invoice number (its release) and the ship-to's name.
            ObjectNode sold = this.data.first("orders", "orderId", invoice.path("orderId").asText());
            order.put("orderReleaseId", sold.path("orderReleaseId").asText());
            order.put("shipToCustomerName", sold.path("shipToCustomerName").asText());
            orders.add(order);
        }
        return list;
    }

    private void contacts(Call call) throws IOException {
        String customerId = call.query.get("customerId");
        int max = call.query.containsKey("maxresults") ? Integer.parseInt(call.query.get("maxresults")) : 25;
        ObjectNode list = StubData.MAPPER.createObjectNode();
        ArrayNode contacts = list.putArray("contacts");
        for (ObjectNode contact : this.data.find("contacts", "customerId", customerId)) {
            if (max >= 0 && contacts.size() >= max) {
                break;
            }
            contacts.add(contact);
        }
        ok(call, list);
    }

    private void approvals(Call call) throws IOException {
        String alias = tokenAlias(call);
        if (alias == null) {
            error(call, 401, "Not signed in");
        } else if (call.is("GET")) {
            ok(call, approvalList(alias));
        } else if (call.is("GET", "approvalrequest", "*")) {
            ObjectNode request = ownApproval(alias, call.path.get(1));
            if (request == null) {
                notFound(call);
            } else {
                ok(call, approvalRequest(request));
            }
        } else if (call.is("PUT", "orderapproval")) {
            ok(call, approvalRequest(submit(alias, call.json())));
        } else if (call.is("GET", "*", "sendapproval")) {
            ObjectNode request = ownApproval(alias, call.path.get(0));
            if (request == null) {
                notFound(call);
            } else {
                synchronized (this.data) {
                    request.put("orderStatus", "Pending");
                    request.remove("denyReason");
                    request.put("sentCount", request.path("sentCount").asInt() + 1);
                }
                send(call, 200, null);
            }
        } else if (call.is("DELETE", "*", "approval")) {
            for (String id : call.path.get(0).split(",")) {
                ObjectNode request = ownApproval(alias, id);
                if (request == null) {
                    notFound(call);
                    return;
                }
                synchronized (this.data) {
                    ArrayNode table = this.data.table("approvals");
                    for (int i = 0; i < table.size(); i++) {
                        if (table.get(i) == request) {
                            table.remove(i);
                            break;
                        }
                    }
                }
            }
            ok(call, approvalList(alias));
        } else {
            notFound(call);
        }
    }

    private ObjectNode ownApproval(String alias, String id) {
        ObjectNode request = this.data.first("approvals", "approvalId", id);
        return request != null && alias.equalsIgnoreCase(request.path("alias").asText()) ? request : null;
    }

    private ObjectNode approvalList(String alias) {
        ObjectNode list = StubData.MAPPER.createObjectNode();
        ArrayNode approvals = list.putArray("approvals");
        for (ObjectNode request : this.data.find("approvals", "alias", alias)) {
            ObjectNode approval = approvals.addObject();
            approval.put("approvalId", request.path("approvalId").asText());
            approval.put("date", request.path("date").asText());
            approval.put("time", request.path("time").asText());
            approval.put("denyReason", request.path("denyReason").getTextValue());
        }
        return list;
    }

    private static ObjectNode approvalRequest(ObjectNode stored) {
        ObjectNode request = StubData.copy(stored);
        request.remove("alias");
        request.remove("customerId");
        request.remove("date");
        request.remove("time");
        request.remove("sentCount");
        request.remove("releaseNumber");
        request.remove("shiptoAddress");
        for (JsonNode item : request.path("products")) {
            ObjectNode line = (ObjectNode) item;
            line.put("price", line.path("unitPrice").asDouble() * line.path("quantity").asInt());
        }
        return request;
    }

    /** Stores a cart sent for approval; its lines take their description and price from the products table. */
    private ObjectNode submit(String alias, ObjectNode submittal) {
        ObjectNode request = StubData.copy(submittal);
        Date now = new Date();
        synchronized (this.data) {
            request.put("approvalId", "ACC-APR-N" + this.nextApproval++);
        }
        request.put("alias", alias);
        request.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now));
        request.put("time", new SimpleDateFormat("HH:mm", Locale.US).format(now));
        request.put("orderStatus", "Pending");
        for (JsonNode item : request.path("products")) {
            ObjectNode line = (ObjectNode) item;
            ObjectNode product = this.data.first("products", "productId", line.path("productId").asText());
            if (product != null) {
                line.put("description", product.path("description").getTextValue());
                line.put("unitPrice", product.path("price").asDouble());
            }
        }
        this.data.add("approvals", request);
        return request;
    }
}
