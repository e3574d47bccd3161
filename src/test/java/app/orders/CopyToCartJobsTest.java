/*
 * One test opens an open order from the Account page, copies its lines into the cart through the
 * toolbar item that OrderJobsTest.menu fires, then checks the cart page, its total and the cart
 * rows stored through the content resolver.
 */
package app.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.AppTestBase;

import com.inlinelectric.oetouch.R;
import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.ui.CartFragment;

import org.junit.Test;

import java.util.List;

/**
 * An order's lines are copied into the cart from its detail page.
 */
public class CopyToCartJobsTest extends AppTestBase {

    @Test
    public void anOpenOrdersProductLinesAreRepricedIntoTheCart() throws Exception {
        launchSignedIn("pat.buyer");
        clickDrawerRow(R.id.drawer_account);
        clickRow("Open Orders");
        waitFor(() -> findViewByText(activity, "ORD-1001") != null);
        clickRow("ORD-1001");
        waitFor(() -> findViewByText(activity, "PO: PO-7781") != null);
        // A tap on the order's header is a mistake that opens nothing.
        clickRow("PO: PO-7781");
        assertTrue(visibleTexts(activity).contains("Status: O-Open"));
        OrderJobsTest.menu(activity, R.id.menu_copy_to_cart);
        // Both conditions must hold, so the cart fragment has replaced the order page and the
        // repriced total has been drawn.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CartFragment
                && findViewByText(activity, "Cart total: $144.00") != null);
        // The two products at their quantities; the order's comment line stays out.
        List<String> texts = visibleTexts(activity);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(
                "3/4 in EMT conduit, 10 ft", "20 EA", "Duplex receptacle, white", "10 EA")));
        // Reading the stored rows checks what was saved, not only what is shown. Two rows means
        // the comment line was not copied, and the first row keeps the order's quantity of 20.
        List<CartManager.CartItemRow> rows = CartManager.readRows(activity.getContentResolver());
        assertEquals(2, rows.size());
        assertEquals("ORD-P1", rows.get(0).productId);
        assertEquals(20, rows.get(0).quantity);
    }
}
