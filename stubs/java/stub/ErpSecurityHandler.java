/*
 * Stands in for the ERP API's security endpoint (/innovo/api/security/token): a client-credentials
 * grant that checks the client key and secret against stubs/data.json's clients and the user name
 * against the ERP's own users (stubs/data/session.json's erpUsers, the anonymous user's "guest"
 * among them; an empty user name gets a token of no user), and issues a bearer token the other
 * ERP areas accept.
 */
package stub;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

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
        if (alias != null && !alias.isEmpty() && this.data.first("erpUsers", "alias", alias) == null) {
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
}
