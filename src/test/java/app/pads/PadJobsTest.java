/*
 * Exercises the quick pad and the reorder pad as a buyer, then reads the cart back through the
 * content provider. On the quick pad, a search with one hit adds it directly, and a search with
 * several hits opens a list to pick from. Quantities are raised with each row's up button, and the
 * add-to-cart menu sends every pad line at once. The reorder pad lists only products bought before
 * and can be sorted. The h1200dp qualifier gives a tall screen, so more list rows are laid out at
 * once for the row and order lookups.
 */
package app.pads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.AppTestBase;

import com.inlinelectric.oetouch.R;
import com.welviro.oetouch.provider.ProviderContract;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The quick pad (part numbers typed, several hits picked from a list, then all to the cart) and
 * the reorder pad (the products bought before, sorted, quantities to the cart).
 */
@Config(qualifiers = "h1200dp")
public class PadJobsTest extends AppTestBase {

    private void search(String text) {
        typeSearch(activity, text);
    }

    /** The list row showing the text. */
    private View row(String text) {
        return rowShowing(activity, text);
    }

    /**
     * Looks the row up again on every click, because the list may rebind its views after idle()
     * and an older row view could be stale.
     */
    private void clickInRow(String text, int id, int times) {
        for (int i = 0; i < times; i++) {
            row(text).findViewById(id).performClick();
            idle();
        }
    }

    /**
     * Formats each cart row as product id, 'x', quantity and unit, in insertion (_id) order; for
     * example, product GRP-P1 with quantity 3 in PK gives "GRP-P1x3PK". An empty cart gives "".
     */
    private String cartLines() {
        StringBuilder lines = new StringBuilder();
        Cursor cursor = activity.getContentResolver().query(ProviderContract.CartItems.contentUri,
                new String[] {"product_id", "quantity", "uom"}, null, null, "_id");
        while (cursor.moveToNext()) {
            lines.append(cursor.getString(0)).append('x').append(cursor.getInt(1)).append(cursor.getString(2)).append(' ');
        }
        cursor.close();
        return lines.toString().trim();
    }

    @Test
    public void partNumbersAndAPickedSearchHitGoToTheCart() throws Exception {
        launchSignedIn("pat.buyer");
        clickDrawerRow(R.id.drawer_quickpad);
        waitFor(() -> activity.findViewById(R.id.scan_button) != null);

        // One hit goes straight onto the pad.
        search("YWC100");
        waitForToast("1 item added to the quick pad");
        assertTrue(findViewByText(activity, "Wire connector, yellow, 100 pack") != null);

        // Several hits are listed to pick from.
        search("wire connector");
        waitForText("Wire connector, red, 100 pack");
        ListView hits = (ListView) activity.findViewById(R.id.list_view);
        View red = row("Wire connector, red, 100 pack");
        // Clicking the red hit's list position picks it from the several hits; the yellow one
        // already on the pad makes the count 2.
        hits.performItemClick(red, hits.getPositionForView(red), 1);
        idle();
        waitForToast("2 items added to the quick pad");
        waitFor(() -> activity.findViewById(R.id.scan_button) != null);

        // An item left at quantity 0 stops the add.
        clickInRow("Wire connector, yellow, 100 pack", R.id.qty_up_btn, 3);
        menu(R.id.menu_add_to_cart);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Nothing reached the cart, so the add is all-or-nothing.
        assertEquals("", cartLines());
        ShadowDialog.getLatestDialog().dismiss();

        clickInRow("Wire connector, red, 100 pack", R.id.qty_up_btn, 1);
        menu(R.id.menu_add_to_cart);
        waitForToast("2 items added to cart");
        // After red is raised to 1, both lines go in pad order, and the lines added are then
        // removed from the pad.
        assertEquals("GRP-P1x3PK GRP-P2x1PK", cartLines());
        assertTrue(findViewByText(activity, "Wire connector, red, 100 pack") == null);
    }

    @Test
    public void itemsBoughtBeforeAreSortedAndOrderedAgain() throws Exception {
        launchSignedIn("pat.buyer");
        clickDrawerRow(R.id.drawer_reorderpad);
        waitForText("Wire connector, yellow, 100 pack");
        assertTrue(findViewByText(activity, "Last sale: 6 PK on 11/20/26") != null);

        // A product never bought is not on the pad.
        search("red");
        waitForText("No products found");
        search("");
        waitForText("Cable tie, 8 in, 100 pack");

        // The argument is the item's position in the sort dialog. Position 3 puts the tape above
        // the cable tie, and position 4 reverses them.
        sortBy(3);
        waitFor(() -> above("Electrical tape, black, 3/4 in", "Cable tie, 8 in, 100 pack"));
        sortBy(4);
        waitFor(() -> above("Cable tie, 8 in, 100 pack", "Electrical tape, black, 3/4 in"));

        clickInRow("Wire connector, yellow, 100 pack", R.id.qty_up_btn, 2);
        clickInRow("Cable tie, 8 in, 100 pack", R.id.qty_up_btn, 1);
        menu(R.id.menu_add_to_cart);
        waitForToast("2 items added to cart");
        assertEquals("GRP-P1x2PK GRP-P4x1PK", cartLines());
    }

    @Test
    public void aProductWithoutUnitsIsListedOnTheReorderPad() throws Exception {
        // The product's unit table is removed from the shared stub data. The finally block puts it
        // back, so later tests see the data unchanged even if this one fails.
        ObjectNode product = server.getData().first("products", "productId", "GRP-P4");
        JsonNode units = product.remove("uomTable");
        try {
            launchSignedIn("pat.buyer");
            clickDrawerRow(R.id.drawer_reorderpad);
            waitForText("Cable tie, 8 in, 100 pack");
        } finally {
            product.put("uomTable", units);
        }
    }

    private void sortBy(int choice) {
        menu(R.id.menu_sort);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        idle();
    }

    /**
     * True only when upper is visible and listed before lower. If lower is absent, indexOf gives
     * -1, so the result is false.
     */
    private boolean above(String upper, String lower) {
        List<String> texts = visibleTexts(activity);
        return texts.indexOf(upper) >= 0 && texts.indexOf(upper) < texts.indexOf(lower);
    }
}
