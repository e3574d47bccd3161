/*
 * Stands in for the ERP API's security endpoint (/innovo/api/security/token): a client-credentials
 * grant that checks the client key and secret against stubs/data.json's clients and the user name
 * against the users' ERP aliases (an empty user name is a guest's anonymous session), and issues
 * a bearer token the other ERP areas accept.
 */
package stub;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

public class ErpSecurityHandler extends StubHandler {

    private static final int TOKEN_SECONDS = 86400;

    public ErpSecurityHandler(StubData data) {
        super(data);
    }

    @Override
    protected void handle(Call call) throws IOException {
        if (!call.is("POST", "token")) {
            notFound(call);
            return;
        }
        Map<String, String> form = call.form();
        ObjectNode client = this.data.first("clients", "clientId", form.get("client_id"));
        if (!"client_credentials".equals(form.get("grant_type")) || client == null
                || !client.path("clientSecret").asText().equals(form.get("client_secret"))) {
            error(call, 401, "Invalid client credentials.");
            return;
        }
        String alias = form.get("username");
        if (alias != null && !alias.isEmpty() && !isErpAlias(alias)) {
            error(call, 401, "Unknown ERP user " + alias + ".");
            return;
        }
        String token = UUID.randomUUID().toString();
        this.data.issueToken(token, alias);
        ObjectNode answer = StubData.MAPPER.createObjectNode();
        answer.put("accessToken", token);
        answer.put("expiresIn", TOKEN_SECONDS);
        ok(call, answer);
    }

    private boolean isErpAlias(String alias) {
        for (ObjectNode user : this.data.find("users", null, null)) {
            for (Iterator<JsonNode> it = user.path("aliases").getElements(); it.hasNext(); ) {
                if (it.next().path("username").asText().equalsIgnoreCase(String.valueOf(alias))) {
                    return true;
                }
            }
        }
        return false;
    }
}
