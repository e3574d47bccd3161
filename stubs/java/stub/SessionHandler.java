/*
 * Stands in for the ERP API's session endpoints: the app user's profile (GET /commerce/users,
 * for an employee the customer of the ship-to named by cn) and a user's authorizations
 * (GET /users/{alias}/authorizations), computed from stubs/data/session.json's erpUsers and
 * customers for the ERP alias the bearer token was issued to.
 */
package stub;

import java.io.IOException;
import java.util.Iterator;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class SessionHandler extends StubHandler {

    public SessionHandler(StubData data) {
        super(data);
    }

    @Override
    protected void handle(Call call) throws IOException {
        String context = call.exchange.getHttpContext().getPath();
        String alias = tokenAlias(call);
        if (alias == null) {
            error(call, 401, "The access token is missing or not valid.");
            return;
        }
        if (context.endsWith("/commerce/users") && call.is("GET")) {
            user(call, alias);
        } else if (context.endsWith("/users") && call.is("GET", "*", "authorizations")) {
            authorizations(call, call.path.get(0));
        } else {
            notFound(call);
        }
    }

    private void user(Call call, String alias) throws IOException {
        ObjectNode profile = this.data.first("erpUsers", "alias", alias);
        if (profile == null) {
            error(call, 404, "No ERP user " + alias + ".");
            return;
        }
        ObjectNode user = StubData.copy(profile);
        user.remove("alias");
        user.remove("authorizedForLogin");
        ArrayNode shipTos = user.putArray("shipTos");
        String cn = call.query.get("cn");
        if (cn != null) {
            // An employee orders for the customer of the chosen ship-to, with all its ship-tos.
            ObjectNode shipTo = this.data.first("customers", "customerId", cn);
            if (shipTo == null) {
                error(call, 404, "No customer " + cn + ".");
                return;
            }
            String billTo = shipTo.path("billToCustomerId").asText();
            user.put("customerId", billTo);
            for (ObjectNode customer : this.data.find("customers", "billToCustomerId", billTo)) {
                if (customer.path("customerId").asText().equalsIgnoreCase(cn)) {
                    user.put("defaultShipToIndex", shipTos.size());
                }
                shipTos.add(customer);
            }
        } else {
            for (Iterator<JsonNode> it = profile.path("shipTos").getElements(); it.hasNext(); ) {
                ObjectNode customer = this.data.first("customers", "customerId", it.next().asText());
                if (customer != null) {
                    shipTos.add(customer);
                }
            }
        }
        ObjectNode customer = this.data.first("customers", "customerId", user.path("customerId").asText());
        if (customer != null) {
            user.put("customerName", customer.path("name").asText());
            user.put("address", customer.path("address"));
        }
        ok(call, user);
    }

    private void authorizations(Call call, String alias) throws IOException {
        ObjectNode profile = this.data.first("erpUsers", "alias", alias);
        if (profile == null) {
            error(call, 404, "No ERP user " + alias + ".");
            return;
        }
        ObjectNode answer = StubData.MAPPER.createObjectNode();
        answer.put("authorizedForLogin", profile.path("authorizedForLogin").asBoolean());
        ok(call, answer);
    }
}
