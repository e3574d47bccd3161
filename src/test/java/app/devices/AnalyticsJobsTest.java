/*
 * Drives the signed-in catalogue through taps and menu items and checks that the stub server
 * receives the analytics records: a product view, search terms from both search fields, then a
 * group-add and a cart-cleared event. Records are posted in the background, so every check goes
 * through posted, which polls the server's data before reading it.
 */
package app.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import app.catalogue.CatalogueTestBase;

import com.inlinelectric.oetouch.R;
import com.welviro.oetouch.ui.BasicModalActivity;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Section I: what a customer does reaches the platform's analytics: a search's term, an opened
 * product, the cart added to a group and the cart cleared.
 */
@Config(qualifiers = "w400dp-h1400dp")
public class AnalyticsJobsTest extends CatalogueTestBase {

    /**
     * The scan button appearing is taken as the sign that the quick pad page is in front.
     */
    private void openQuickPad() throws Exception {
        clickDrawerRow(R.id.drawer_quickpad);
        waitFor(() -> activity.findViewById(R.id.scan_button) != null);
    }

    /** Types in the quick pad's search field and presses the keyboard's search key. */
    private void padSearch(String text) {
        typeSearch(activity, text);
    }

    /**
     * Polls until the table holds a record whose field equals the value, then returns the first
     * such record; a later duplicate is never looked at.
     */
    private JsonNode posted(final String table, final String field, final String value) throws Exception {
        waitFor(() -> server.getData().first(table, field, value) != null);
        return server.getData().first(table, field, value);
    }

    @Test
    public void searchTermsAndOpenedProductsAreReported() throws Exception {
        launchSignedIn("pat.buyer");
        search("emt");
        tapRow("EMT conduit 3/4 in x 10 ft");
        JsonNode viewed = posted("productViews", "productId", "CAT-EMT34");
        assertEquals("EMT conduit 3/4 in x 10 ft", viewed.path("description").asText());
        assertEquals("C1000", viewed.path("customer").path("customerId").asText());

        JsonNode emt = posted("searchTerms", "term", "emt");
        // The term record carries how many results the search showed, three for this term in the
        // stub catalogue.
        assertEquals(3, emt.path("resultCount").asInt());

        // The quick pad's search reports its term too.
        openQuickPad();
        padSearch("wire connector");
        posted("searchTerms", "term", "wire connector");
    }

    @Test
    public void theCartAddedToAGroupAndClearedIsReported() throws Exception {
        launchSignedIn("pat.buyer");
        openQuickPad();
        padSearch("YWC100");
        waitForText("Wire connector, yellow, 100 pack");
        // Two packs to the cart (9.75 each).
        View up = activity.findViewById(R.id.qty_up_btn);
        up.performClick();
        up.performClick();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_add_to_cart));
        waitFor(() -> "Item added to cart".equals(ShadowToast.getTextOfLatestToast()));

        clickDrawerRow(R.id.drawer_cart);
        waitForText("Wire connector, yellow, 100 pack");
        // Drains activities already started for a result, so the next one read below is the group
        // picker this menu item starts.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
        }
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_add_to_group));
        idle();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(BasicModalActivity.class, started).setup().get();
        waitFor(() -> findViewByText(picker, "Panel job") != null);
        ListView groups = (ListView) picker.findViewById(R.id.list_view);
        View row = findViewByText(picker, "Panel job");
        // Climbs from the text view to the row the list holds directly, as getPositionForView and
        // performItemClick need that row.
        while (row.getParent() != groups) {
            row = (View) row.getParent();
        }
        groups.performItemClick(row, groups.getPositionForView(row), 0);
        // Hands the picker's result code and intent back to the activity, as the system would when
        // the picker finishes.
        shadowOf(activity).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        JsonNode added = posted("events", "type", "groupAdd");
        assertEquals("Panel job", added.path("dimensions").path("groupName").asText());
        // itemCount counts cart lines, not packs: one line of two packs gives 1.
        assertEquals(1, added.path("dimensions").path("itemCount").asInt());

        // Clear answered "No" keeps the cart and reports nothing; "Yes" reports the cleared cart.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_clear_cart));
        idle();
        // Android's button1 and button2 ids are the dialog's positive and negative buttons.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        // An event that never comes can't be waited for, so the loop lets about half a second of
        // background work run before checking that the table still holds only the groupAdd event.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(1, server.getData().table("events").size());
        assertTrue(textContaining("Wire connector, yellow, 100 pack") != null);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_clear_cart));
        idle();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        JsonNode cleared = posted("events", "type", "cartCleared");
        assertEquals(1, cleared.path("dimensions").path("itemCount").asInt());
        // The total is two packs at 9.75 each, 2 × 9.75 = 19.5.
        assertEquals(19.5, cleared.path("dimensions").path("total").asDouble(), 0.001);
        assertEquals(2, server.getData().table("events").size());
    }
}
