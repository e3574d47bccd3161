/*
 * Runs REST requests against a stub server started once for the whole class. It checks how
 * ObjectRequest builds paths and query strings, how NovoRestCall and PlatformCall form full URLs,
 * and how answers map to objects, lists or raw JSON. It also checks how error answers become
 * ResourceErrors. Before each test, the platform base URL in the SDK configuration is pointed at
 * the stub, which PlatformCall then uses.
 */
package com.welviro.sdk.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welviro.sdk.NovoAccount;
import com.welviro.sdk.NovoSdk;

import org.codehaus.jackson.JsonNode;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stub.StubServer;

/**
 * The REST layer's rules: how URLs and queries are built, how answers are mapped and how errors
 * come back.
 */
@RunWith(RobolectricTestRunner.class)
public class RestRulesTest {

    private static StubServer server;
    private Context context;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        NovoSdk.getConfiguration().setPlatformBaseUrl(server.getPlatformBaseUrl());
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void pathPartsJoinWithOneSlashUnencodedAndQueriesAreEncodedInOrder() {
        // "sales/users/" and "/cart/savedCart" join with a single slash, and the space in "BR 1"
        // stays unencoded. The null cn parameter is left out of the query.
        ObjectRequest<Void> request = ObjectRequest.GET("sales/users/", Void.class)
                .appendPathComponent("BR 1").appendPathComponent("/cart/savedCart")
                .addQueryParam("pns", "A-1,B/2").addQueryParam("cn", null).addQueryParam("startindex", "0")
                .setBaseUrl("http://localhost:1/innovo/api/");
        // Replacing startindex changes its value in place, while maxresults did not exist, so it
        // is appended at the end.
        request.replaceQueryParam("startindex", "25");
        request.replaceQueryParam("maxresults", "25");

        assertEquals("/sales/users/BR 1/cart/savedCart", request.getResourceUri());
        // The query values are encoded ("," becomes %2C and "/" becomes %2F), and the parameters
        // keep the order they were added in.
        assertEquals("http://localhost:1/innovo/api/sales/users/BR 1/cart/savedCart?pns=A-1%2CB%2F2&startindex=25&maxresults=25",
                new NovoRestCall<Void>(request).getUrl());
        // PlatformCall takes its base from the configured platform URL, not from a base set on the
        // request.
        assertEquals(server.getPlatformBaseUrl() + "/subscriptions/app/checkSeat",
                new PlatformCall<Void>(ObjectRequest.POST("/subscriptions", Void.class).appendPathComponent("app").appendPathComponent("checkSeat")).getUrl());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void answersMapToObjectsListsOrRawJson() {
        // arrayMapping turns the JSON array into a List of NovoAccount, whose port and base URL
        // point back at the stub.
        NovoRestCall.Response accounts = new PlatformCall(new ObjectRequest(ObjectRequest.HttpMethod.GET, "/accounts",
                RestResultType.arrayMapping(NovoAccount.class)).addQueryParam("subDomain", "login-domain.example")).execute(context);
        NovoAccount account = ((List<NovoAccount>) accounts.result).get(0);
        assertEquals(server.getPort(), account.getPort());
        assertEquals("http://localhost:" + server.getPort() + "/innovo/api", account.getActiveBaseURL());

        // rawJsonMapping keeps the JsonNode unmapped; an unknown domain gives an empty array.
        NovoRestCall.Response raw = new PlatformCall(new ObjectRequest(ObjectRequest.HttpMethod.GET, "/subscribers",
                RestResultType.rawJsonMapping()).addQueryParam("domainName", "nobody.example")).execute(context);
        assertTrue(((JsonNode) raw.result).isArray());
        assertEquals(0, ((JsonNode) raw.result).size());

        // A plain class mapping reads one object addressed by its id in the path.
        NovoRestCall.Response<NovoAccount> one = new PlatformCall<NovoAccount>(
                ObjectRequest.GET("/accounts", NovoAccount.class).appendPathComponent("ACCT-1")).execute(context);
        assertEquals("login-domain.example", one.result.getSubDomain());
    }

    @Test
    public void errorAnswersBecomeResourceErrorsWithTheServersMessage() {
        NovoRestCall.Response<Void> refused = new PlatformCall<Void>(ObjectRequest.POST("/subscriptions", Void.class)
                .appendPathComponent("com.welviro.oetouch").appendPathComponent("checkSeat").setRequestObject(new java.util.HashMap<String, String>())).execute(context);
        // An error answer comes back in error as a ResourceErrorException carrying the status, and
        // result stays null.
        ResourceError error = ((ResourceErrorException) refused.error).getError();
        assertEquals(403, error.getStatusCode());
        assertEquals("No licence seat is available for com.welviro.oetouch.", refused.error.getMessage());
        assertNull(refused.result);

        // toResourceError uses the body text when there is one and falls back to the reason when
        // the body is empty.
        assertEquals("Bad gateway", NovoRestCall.toResourceError(502, "Bad gateway".getBytes(), "Reason").getErrorMessage());
        assertEquals("Reason", NovoRestCall.toResourceError(500, new byte[0], "Reason").getErrorMessage());
        // With no message, the exception's text falls back to "HTTP " plus the status code.
        assertEquals("HTTP 404", new ResourceErrorException(new ResourceError(404, null)).getMessage());
    }
}
