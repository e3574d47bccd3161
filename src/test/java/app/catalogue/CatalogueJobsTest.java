/*
 * Exercises the catalogue as a signed-in buyer would, through the drawer, the toolbar search and
 * the camera scan that CatalogueTestBase drives. It checks what each screen shows against the
 * stub's catalogue data. Each test waits for a text that marks the loaded screen before asserting
 * on the rest, since the loads finish in the background.
 */
package app.catalogue;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.inlinelectric.oetouch.R;

import org.junit.Test;

/**
 * Shop by category, search products (typed or scanned) and promotions.
 */
public class CatalogueJobsTest extends CatalogueTestBase {

    @Test
    public void shopByCategoryDrillsDownToTheProducts() throws Exception {
        launchSignedIn("pat.buyer");
        clickDrawerRow(R.id.drawer_shop);
        waitForText("Conduit and fittings");
        assertTrue(visibleTexts(activity).contains("Wiring devices"));
        tapRow("Conduit and fittings");
        tapRow("Conduit fittings");
        waitForText("EMT compression coupling 3/4 in");
        // Drilling into a sub category lists only its products, so the conduit itself is absent.
        assertFalse(visibleTexts(activity).contains("EMT conduit 3/4 in x 10 ft"));
    }

    @Test
    public void typedSearchListsTheMatchesAndSaysWhenNoneMatch() throws Exception {
        launchSignedIn("pat.buyer");
        // A search that matches nothing shows the empty message; one that matches shows each match
        // and the count.
        search("nothing-like-this");
        waitForText("No products found");
        search("lumatrix");
        waitForText("Fixture whip 6 ft 18/3");
        assertTrue(textContaining("LED troffer 2x4 ft 4000K") != null);
        assertTrue(textContaining("2 products found") != null);
    }

    @Test
    public void aScannedCodeOpensItsProductAndAnEmptyReadDoesNothing() throws Exception {
        launchSignedIn("pat.buyer");
        // An empty read runs no search, so no result count appears.
        scan("");
        assertTrue(textContaining("products found") == null);
        scan("0781000000424");
        waitForText("LED troffer 2x4 ft 4000K");
        assertTrue(textContaining("Part# CAT-LED24") != null);
    }

    @Test
    public void promotionsListTheirProducts() throws Exception {
        launchSignedIn("pat.buyer");
        clickDrawerRow(R.id.drawer_promos);
        waitForText("Cable clearance");
        tapRow("Device savings");
        waitForText("GFCI receptacle 20 A white");
        assertTrue(textContaining("Circuit breaker 1 pole 20 A plug-on") != null);
        assertFalse(visibleTexts(activity).contains("LED troffer 2x4 ft 4000K"));
    }
}
