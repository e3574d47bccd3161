/*
 * Base of the stub server's area handlers (stand-ins for the back ends' endpoints): splits the
 * path below the area, reads the query, the form or JSON body and the bearer token, and writes
 * JSON answers and errors ({"statusCode":..,"errorMessage":..}). An area extends it and answers
 * in handle(Call).
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

public abstract class StubHandler implements HttpHandler {

    protected final StubData data;
    private StubHandler fallback;

    protected StubHandler(StubData data) {
        this.data = data;
    }

    /**
     * One request: method, the path parts below the area's context, query and body.
     */
    public static class Call {
        public final String method;
        public final List<String> path = new ArrayList<String>();
        public final Map<String, String> query;
        public final byte[] body;
        final HttpExchange exchange;

        Call(HttpExchange exchange, String context) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            String rest = exchange.getRequestURI().getRawPath().substring(context.length());
            for (String part : rest.split("/")) {
                if (!part.isEmpty()) {
                    this.path.add(URLDecoder.decode(part, "UTF-8"));
                }
            }
            this.query = parseForm(exchange.getRequestURI().getRawQuery());
            this.body = readAll(exchange.getRequestBody());
        }

        public boolean is(String method, String... parts) {
            if (!this.method.equals(method) || this.path.size() != parts.length) {
                return false;
            }
            for (int i = 0; i < parts.length; i++) {
                if (!parts[i].equals("*") && !parts[i].equals(this.path.get(i))) {
                    return false;
                }
            }
            return true;
        }

        public ObjectNode json() throws IOException {
            return this.body.length == 0 ? StubData.MAPPER.createObjectNode() : (ObjectNode) StubData.MAPPER.readTree(this.body);
        }

        public Map<String, String> form() throws IOException {
            return parseForm(new String(this.body, "UTF-8"));
        }
    }

    protected abstract void handle(Call call) throws IOException;

    /**
     * Lets another area's handler answer the paths this one does not serve below a shared context
     * (e.g. /innovo/api/sales/customers); returns this handler.
     */
    public StubHandler orElse(StubHandler next) {
        this.fallback = next;
        return this;
    }

    /**
     * The ERP alias the call's bearer token was issued to, or null (for the ERP areas).
     */
    protected String tokenAlias(Call call) {
        String auth = call.exchange.getRequestHeaders().getFirst("Authorization");
        return (auth != null && auth.startsWith("Bearer ")) ? this.data.aliasForToken(auth.substring(7)) : null;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(exchange, exchange.getHttpContext().getPath());
            try {
                handle(call);
            } catch (RuntimeException e) {
                error(call, 500, String.valueOf(e));
            }
        } finally {
            exchange.close();
        }
    }

    protected void send(Call call, int status, JsonNode body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : StubData.MAPPER.writeValueAsBytes(body);
        call.exchange.getResponseHeaders().set("Content-Type", "application/json");
        call.exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream os = call.exchange.getResponseBody();
            os.write(bytes);
            os.close();
        }
    }

    protected void ok(Call call, JsonNode body) throws IOException {
        send(call, 200, body);
    }

    protected void error(Call call, int status, String message) throws IOException {
        ObjectNode body = StubData.MAPPER.createObjectNode();
        body.put("statusCode", status);
        body.put("errorMessage", message);
        send(call, status, body);
    }

    protected void notFound(Call call) throws IOException {
        if (this.fallback != null) {
            this.fallback.handle(call);
            return;
        }
        error(call, 404, "No such resource: " + call.method + " " + call.exchange.getRequestURI().getPath());
    }

    static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> values = new LinkedHashMap<String, String>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                values.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return values;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
