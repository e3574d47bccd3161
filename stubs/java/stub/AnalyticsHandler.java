/*
 * Stands in for the platform server's analytics endpoints (/platform/productViews, searchTerms,
 * transactions, orderapprovals, events and campaigns/{id}/appOpened): each post is stored, with
 * the campaign id of an app-opened report, in the table named for its path, where a test reads it.
 */
package stub;

import java.io.IOException;

import org.codehaus.jackson.node.ObjectNode;

public class AnalyticsHandler extends StubHandler {

    /** The platform paths the analytics tracker posts to, each served as a context of its own. */
    public static final String[] PATHS = {"productViews", "searchTerms", "transactions", "orderapprovals", "events", "campaigns"};

    public AnalyticsHandler(StubData data) {
        super(data);
    }

    @Override
    protected void handle(Call call) throws IOException {
        String context = call.exchange.getHttpContext().getPath();
        String table = context.substring(context.lastIndexOf('/') + 1);
        if (call.is("POST") && !table.equals("campaigns")) {
            ObjectNode item = call.json();
            this.data.add(table, item);
            send(call, 201, item);
        } else if (call.is("POST", "*", "appOpened") && table.equals("campaigns")) {
            ObjectNode opened = StubData.MAPPER.createObjectNode();
            opened.put("campaignId", call.path.get(0));
            this.data.add("appOpened", opened);
            send(call, 201, opened);
        } else {
            notFound(call);
        }
    }
}
