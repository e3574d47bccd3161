/*
 * Stands in for the ERP API's help and video endpoints and the account's help web pages:
 * GET /oetouch/customhelppages (the names of the account's custom help pages), the pages
 * themselves under /innovo/cc/oetouch/HTML/CustomHelp/{page} (a separate web context on the same
 * server) and GET /v3/oetouch/videos (the account's training video links). The settings' printer
 * lists are OrderHandler's. Answers come from the "helpPages" and "videos" arrays
 * (stubs/data/help.json) and what the app sends.
 */
package stub;

import java.io.IOException;
import java.io.OutputStream;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class HelpHandler extends StubHandler {

    /** The contexts this handler serves, below the server's root. */
    public static final String[] CONTEXTS = {
        "/innovo/api/oetouch/customhelppages",
        "/innovo/api/v3/oetouch/videos",
        "/innovo/cc/oetouch/HTML/CustomHelp",
    };

    public HelpHandler(StubData data) {
        super(data);
    }

    @Override
    protected void handle(Call call) throws IOException {
        String context = call.exchange.getHttpContext().getPath();
        if (context.startsWith("/innovo/cc/")) {
            page(call);
            return;
        }
        if (tokenAlias(call) == null) {
            error(call, 401, "Not signed in.");
            return;
        }
        ObjectNode body = StubData.MAPPER.createObjectNode();
        if (context.endsWith("/customhelppages") && call.is("GET")) {
            ArrayNode pages = body.putArray("pages");
            for (JsonNode page : this.data.table("helpPages")) {
                pages.add(page.path("name").asText());
            }
        } else if (context.endsWith("/videos") && call.is("GET")) {
            ArrayNode urls = body.putArray("videoUrls");
            for (JsonNode video : this.data.table("videos")) {
                urls.add(video.path("url").asText());
            }
        } else {
            notFound(call);
            return;
        }
        ok(call, body);
    }

    /** One custom help page as HTML, found by its name (case-insensitive, as the web server's). */
    private void page(Call call) throws IOException {
        ObjectNode page = call.path.size() == 1 ? this.data.first("helpPages", "name", call.path.get(0)) : null;
        if (page == null || !call.is("GET", "*")) {
            call.exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] html = ("<html><head><title>" + page.path("title").asText() + "</title></head><body>"
                + page.path("body").asText() + "</body></html>").getBytes("UTF-8");
        call.exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        call.exchange.sendResponseHeaders(200, html.length);
        OutputStream os = call.exchange.getResponseBody();
        os.write(html);
        os.close();
    }
}
