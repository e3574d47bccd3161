/*
 * Stands in for the SDK's platform server (/platform): accounts, plain user/password sign-in
 * (login and login/erp against the users of stubs/data.json), password reset requests, password
 * change, access requests, subscribers, subscriptions, the licence seat check (which ALWAYS
 * refuses) and device installations.
 */
package stub;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class PlatformHandler extends StubHandler {

    public PlatformHandler(StubData data) {
        super(data);
    }

    @Override
    protected void handle(Call call) throws IOException {
        if (call.is("GET", "accounts")) {
            String subDomain = call.query.get("subDomain");
            ArrayNode found = StubData.MAPPER.createArrayNode();
            for (ObjectNode account : this.data.find("accounts", subDomain != null ? "subDomain" : "defaultAccount", subDomain != null ? subDomain : ("true".equals(call.query.get("default")) ? "true" : null))) {
                found.add(withErpAddress(account));
            }
            ok(call, found);
        } else if (call.is("GET", "accounts", "*")) {
            ObjectNode account = this.data.first("accounts", "accountId", call.path.get(1));
            if (account == null) {
                error(call, 404, "No Account exists with id " + call.path.get(1));
            } else {
                ok(call, withErpAddress(account));
            }
        } else if (call.is("POST", "login")) {
            login(call, false);
        } else if (call.is("POST", "login", "erp")) {
            login(call, true);
        } else if (call.is("POST", "requestPasswordReset")) {
            ObjectNode request = call.json();
            ObjectNode user = this.data.first("users", "email", request.path("email").asText());
            if (user == null || !domainMatches(user, request.path("domain").getTextValue())) {
                error(call, 404, "No user has the email address " + request.path("email").asText());
            } else {
                this.data.add("passwordResets", request);
                send(call, 204, null);
            }
        } else if (call.is("POST", "changePassword")) {
            ObjectNode request = call.json();
            ObjectNode user = this.data.first("users", "_id", request.path("userId").asText());
            String newPassword = request.path("newPassword").getTextValue();
            if (user == null) {
                error(call, 404, "No such user");
            } else if (newPassword == null || newPassword.isEmpty()) {
                error(call, 400, "A new password is required");
            } else {
                // Any non-empty new password is accepted and stored as sent, with no check of the
                // old password or its strength.
                user.put("password", newPassword);
                user.put("resetPassword", false);
                send(call, 204, null);
            }
        } else if (call.is("POST", "requestAccess")) {
            ObjectNode request = call.json();
            if (request.path("name").asText().isEmpty() || request.path("email").asText().isEmpty()) {
                error(call, 400, "Name and email are required");
            } else if (this.data.first("subscribers", "domain", request.path("domain").asText()) == null) {
                error(call, 404, "No subscriber for domain " + request.path("domain").asText());
            } else {
                this.data.add("accessRequests", request);
                send(call, 204, null);
            }
        } else if (call.is("GET", "subscribers")) {
            ArrayNode found = StubData.MAPPER.createArrayNode();
            for (ObjectNode subscriber : this.data.find("subscribers", "domain", call.query.get("domainName"))) {
                found.add(subscriber);
            }
            ok(call, found);
        } else if (call.is("GET", "subscriptions")) {
            ArrayNode found = StubData.MAPPER.createArrayNode();
            for (ObjectNode subscription : this.data.find("subscriptions", "appId", call.query.get("appId"))) {
                found.add(subscription);
            }
            ok(call, found);
        } else if (call.is("POST", "subscriptions", "*", "checkSeat")) {
            // The seat check always refuses: this stand-in grants no licence.
            error(call, 403, "No licence seat is available for " + call.path.get(1) + ".");
        } else if (call.is("GET", "productInstallations")) {
            ArrayNode found = StubData.MAPPER.createArrayNode();
            for (ObjectNode installation : this.data.find("productInstallations", "installationId", call.query.get("installationId"))) {
                if (matches(installation, "appId", call.query.get("appId")) && matches(installation, "userId", call.query.get("userId"))) {
                    found.add(installation);
                }
            }
            ok(call, found);
        } else if (call.is("POST", "productInstallations")) {
            ObjectNode installation = call.json();
            // A fresh random id always replaces any _id in the sent body.
            installation.put("_id", UUID.randomUUID().toString());
            this.data.add("productInstallations", installation);
            send(call, 201, installation);
        } else if (call.is("PUT", "productInstallations", "*")) {
            ObjectNode installation = this.data.first("productInstallations", "_id", call.path.get(1));
            if (installation == null) {
                notFound(call);
            } else {
                installation.putAll(call.json());
                installation.put("_id", call.path.get(1));
                ok(call, installation);
            }
        } else {
            notFound(call);
        }
    }

    /**
     * login matches the user name, login/erp the user's ERP alias; the password and, when given,
     * the domain must match too, all read from the form in the body. The answer is the user
     * without the password.
     */
    private void login(Call call, boolean erp) throws IOException {
        Map<String, String> form = call.form();
        String username = form.get("username");
        String password = form.get("password");
        for (ObjectNode user : this.data.find("users", null, null)) {
            boolean nameMatches = erp ? hasAlias(user, username) : user.path("username").asText().equalsIgnoreCase(String.valueOf(username));
            if (nameMatches && user.path("password").asText().equals(password) && domainMatches(user, form.get("domain"))) {
                ObjectNode answer = StubData.copy(user);
                answer.remove("password");
                ok(call, answer);
                return;
            }
        }
        error(call, 401, "Invalid user name or password.");
    }

    private ObjectNode withErpAddress(ObjectNode account) {
        ObjectNode answer = StubData.copy(account);
        answer.put("host", this.data.getErpHost());
        answer.put("port", this.data.getErpPort());
        // Host and port come from the stub's own ERP settings, and secure is fixed to false,
        // whatever the stored account holds.
        answer.put("secure", false);
        return answer;
    }

    private static boolean hasAlias(ObjectNode user, String username) {
        for (Iterator<JsonNode> it = user.path("aliases").getElements(); it.hasNext(); ) {
            if (it.next().path("username").asText().equalsIgnoreCase(String.valueOf(username))) {
                return true;
            }
        }
        return false;
    }

    private static boolean domainMatches(ObjectNode user, String domain) {
        return domain == null || domain.isEmpty() || domain.equalsIgnoreCase(user.path("subDomain").asText());
    }

    private static boolean matches(ObjectNode record, String field, String value) {
        return value == null || value.equalsIgnoreCase(record.path(field).asText());
    }
}
