/*
 * Stands in for the app's two back ends, which cannot be had here: the SDK's platform server
 * (accounts, sign-in, password reset and change, access requests, subscribers, subscriptions,
 * installations) under /platform, and the customer's ERP API under /innovo/api. One small HTTP
 * server on a port of this machine, answering from its own data file (stubs/data.json) and from
 * what the app sends.
 */
package stub;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class StubServer {

    public static final String HOST = "localhost";

    private final HttpServer server;
    private final StubData data;

    /**
     * Starts the server on the given port of this machine (0: a free one) with the data file.
     */
    public StubServer(int port, File dataFile) throws IOException {
        this.data = StubData.load(dataFile);
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.data.setErpAddress(HOST, this.server.getAddress().getPort());
        // One handler per area; an area's handler serves every path below its context.
        this.server.createContext("/platform", new PlatformHandler(this.data));
        this.server.createContext("/innovo/api/security", new ErpSecurityHandler(this.data));
        for (String area : new String[] {"customers", "productgroups"}) {
            this.server.createContext("/innovo/api/commerce/" + area, new ProductGroupHandler(this.data, area));
        }
        for (String area : new String[] {"commerce/products", "commerce/drills", "sales/promos", "images/product"}) {
            this.server.createContext("/innovo/api/" + area, new CatalogueHandler(this.data, area.substring(area.indexOf('/') + 1)));
        }
        for (String path : AnalyticsHandler.PATHS) this.server.createContext("/platform/" + path, new AnalyticsHandler(this.data));
        AccountHandler account = new AccountHandler(this.data);
        // /sales/customers/{shipTo}/... is shared: each area answers its paths and passes on the rest
        this.server.createContext("/innovo/api/sales/customers", new CatalogueHandler(this.data, "customers")
                .orElse(new CartHandler(this.data, "customers").orElse(new OrderHandler(this.data, "customers", null).orElse(account))));
        for (String area : new String[] {"cart", "users"}) {
            this.server.createContext("/innovo/api/sales/" + area, new CartHandler(this.data, area));
        }
        this.server.createContext("/innovo/api/sales/orders", new OrderHandler(this.data, "orders", null));
        this.server.createContext("/innovo/api/environment/systems/erp/printerLocations", new OrderHandler(this.data, "printers", null));
        this.server.createContext("/innovo/api/commerce/users", new SessionHandler(this.data));
        this.server.createContext("/innovo/api/users", new SessionHandler(this.data));
        for (String area : new String[] {"ar", "approvals", "contacts"}) {
            this.server.createContext("/innovo/api/" + area, account);
        }
        for (String context : HelpHandler.CONTEXTS) this.server.createContext(context, new HelpHandler(this.data));
        this.server.createContext("/youtube", new YouTubeHandler(this.data));
        this.server.start();
    }

    public static StubServer start() throws IOException {
        return new StubServer(0, new File("stubs/data.json"));
    }

    public int getPort() {
        return this.server.getAddress().getPort();
    }

    /**
     * The base URL the app's platform calls go to (RestConfiguration.setPlatformBaseUrl).
     */
    public String getPlatformBaseUrl() {
        return "http://" + HOST + ":" + getPort() + "/platform";
    }

    /**
     * The video lookup URL of the YouTube stand-in (RestConfiguration.setYouTubeVideosUrl).
     */
    public String getYouTubeVideosUrl() {
        return "http://" + HOST + ":" + getPort() + "/youtube/v3/videos";
    }

    public StubData getData() {
        return this.data;
    }

    public void stop() {
        this.server.stop(0);
    }

    /**
     * Runs the server until the process ends: java stub.StubServer [port [data file]].
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8480;
        File file = new File(args.length > 1 ? args[1] : "stubs/data.json");
        StubServer server = new StubServer(port, file);
        System.out.println("Stub server on " + server.getPlatformBaseUrl());
    }
}
