/*
 * Turns on order approval for the buyer, opens the first approval request and copies its lines
 * into the cart with the menu action. It then checks both the cart screen and the rows stored by
 * CartManager.
 */
package app.account;

import static app.account.AccountJobsTest.clickMenu;
import static app.account.AccountJobsTest.settle;
import static app.account.AccountJobsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.AppTestBase;

import com.inlinelectric.oetouch.R;
import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.ui.CartFragment;

import org.junit.Test;

import java.util.List;

/**
 * An approval request's lines are copied into the cart from its detail page.
 */
public class ApprovalCopyJobsTest extends AppTestBase {

    @Test
    public void anApprovalRequestsLinesAreCopiedIntoTheCart() throws Exception {
        server.getData().first("erpUsers", "alias", "PBUYER").put("useOrderApproval", true);
        launchSignedIn("pat.buyer");
        clickDrawerRow(R.id.drawer_approval);
        settle();
        // A tap on the row's check box by mistake selects it; a second tap clears it.
        tapRow(activity, "Approval #ACC-APR-1", 0);
        tapRow(activity, "Approval #ACC-APR-1", 0);
        // With the selection cleared, a tap on the right side opens the request's detail page,
        // where the add-to-cart menu item is shown.
        tapRow(activity, "Approval #ACC-APR-1", -10);
        clickMenu(activity, R.id.menu_add_to_cart);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CartFragment);
        settle();
        // Both lines at the request's quantities and units, repriced: two 500 ft rolls reach the 1000 ft break.
        List<String> texts = visibleTexts(activity);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(
                "Wire connector, yellow, 100 pack", "4 PK", "THHN 12 AWG black wire", "2 RL", "Ext: $105.00", "Cart total: $144.00")));
        List<CartManager.CartItemRow> rows = CartManager.readRows(activity.getContentResolver());
        assertEquals(2, rows.size());
        // Row 1 is the wire, and its uomQty of 500 is the length of one roll.
        assertEquals(500, rows.get(1).uomQty);
    }
}
