/*
 * Drives the checkout flow end to end against the stub server. Each test changes the signed-in
 * user's or a product's record in the stub data, fills a cart and taps checkout. It then walks the
 * ship info, notes, review and address pages and reads what the stub stored under the typed PO.
 * The @Before method puts those records back to a plain buyer, so every test starts alike and
 * changes only what it needs. The helpers act on the activity the base class holds: click and back
 * also settle, so the next assertion sees the page the action led to, while type only sets text.
 */
package app.cart;

import static app.cart.CartJobsTest.addToCart;
import static app.cart.CartJobsTest.openCart;
import static app.cart.CartJobsTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import app.AppTestBase;
import app.screens.CheckoutAddressFragment;
import app.screens.ShipInfoFragment;
import app.screens.ShipNotesFragment;

import com.inlinelectric.oetouch.R;
import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.managers.UserSessionManager;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The checkout pages before the submit (ship info, instructions and notes,
 * ship-to address) and the submit for approval, from the cart's checkout button to the order or
 * approval request the stub stores.
 */
public class CheckoutJobsTest extends AppTestBase {

    /**
     * Fetches the first erpUsers record with the alias as a mutable node, so writing to it changes
     * what the stub serves from then on.
     */
    private static ObjectNode erpUser(String alias) {
        return server.getData().first("erpUsers", "alias", alias);
    }

    /** The buyer as the data file has it: no PO rule, no approval, may edit the ship-to. */
    @Before
    public void plainBuyer() {
        // Runs before every test, so a PO rule, approval flag, ship-to restriction, sell pack rule
        // or pack quantity that an earlier test set is undone; with a pack quantity of 1, any
        // quantity of CART-BOX4 is a whole number of packs.
        erpUser("PBUYER").remove("poRelRequired");
        erpUser("PBUYER").put("useOrderApproval", false);
        erpUser("PBUYER").put("editShipToRestricted", false);
        erpUser("PBUYER").remove("sellPackRule");
        ((ObjectNode) server.getData().first("products", "productId", "CART-BOX4").path("packInfo")).put("sellPackQty", 1);
    }

    /**
     * The page now in the content frame, used to tell which checkout step is showing.
     */
    private Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void click(int id) throws Exception {
        // Settles after the click so the background work and fragment changes the click starts are
        // done before the caller asserts.
        activity.findViewById(id).performClick();
        settle();
    }

    /**
     * Sets the field's text without settling; the next click or back does that.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void back() throws Exception {
        // Back leaves the page, or is refused by a page whose required fields are empty, as the
        // address test shows.
        activity.onBackPressed();
        settle();
    }

    /** Fills the cart with the lines and taps checkout. */
    private void checkout(Object... lines) throws Exception {
        addToCart(lines);
        openCart(activity);
        settle();
        click(R.id.checkout_btn);
        // The page is put into the message so a failure names the fragment that opened instead of
        // ship info.
        assertTrue(String.valueOf(page()), page() instanceof ShipInfoFragment);
    }

    /** Goes on to the review page and submits; returns the order the stub stored for the PO. */
    private ObjectNode submit(String po) throws Exception {
        // Next leads to the review page and submit sends the order; the lookup by customerPo then
        // finds it, and the assert fails naming the PO when the stub stored none.
        click(R.id.next_btn);
        click(R.id.submit_btn);
        ObjectNode order = server.getData().first("orders", "customerPo", po);
        assertTrue("no order " + po, order != null);
        return order;
    }

    private static String dialogTexts(android.app.Dialog dialog) {
        // Joins every visible text in the dialog's window into one string, used both for the
        // contains check and as the failure message.
        return visibleTexts(dialog.getWindow().getDecorView()).toString();
    }

    @Test
    public void shipInfoIsKeptWhenLeavingAndReachesTheOrder() throws Exception {
        // Setting poRelRequired makes the PO a required field for this buyer, which the empty next
        // below depends on.
        erpUser("PBUYER").put("poRelRequired", "P");
        launchSignedIn("pat.buyer");
        checkout("CART-THHN12", 1200, "CART-BOX4", 10);
        // The PO is required: next with it left empty stays on the page and says so.
        click(R.id.next_btn);
        android.app.Dialog refusal = dialog();
        assertTrue(dialogTexts(refusal), dialogTexts(refusal).contains("Fill in every required field."));
        refusal.dismiss();
        assertTrue(page() instanceof ShipInfoFragment);

        type(R.id.po_input, "PO-5100");
        type(R.id.rel_input, "R2");
        ((Spinner) activity.findViewById(R.id.ship_via_picker)).setSelection(1);
        click(R.id.reqdt_btn);
        DatePickerDialog picker = dialog(DatePickerDialog.class);
        // The picker's month is zero based, so month 0 is January, and the stored requestedDate
        // millis format back with month 01 in the last check.
        picker.updateDate(2027, 0, 15);
        // The positive button hands the date to the page, and settle lets it apply before the test
        // leaves.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        // Back to the cart and checkout again: the form comes back as it was left.
        back();
        click(R.id.checkout_btn);
        assertEquals("PO-5100", text(R.id.po_input));
        assertEquals("R2", text(R.id.rel_input));
        // Position 1 is the second ship via in the buyer's list, which the order is expected to
        // carry as WILL.
        assertEquals(1, ((Spinner) activity.findViewById(R.id.ship_via_picker)).getSelectedItemPosition());

        ObjectNode order = submit("PO-5100");
        // submit presses next and submit on this restored form, so these are the values that went
        // into the order.
        assertEquals("R2", order.path("releaseNumber").asText());
        assertEquals("WILL", order.path("shipVia").asText());
        assertEquals("2027-01-15", new SimpleDateFormat("yyyy-MM-dd").format(new Date(order.path("requestedDate").asLong())));
    }

    @Test
    public void aBuyerWithoutShipViasTypesTheFormAndSubmits() throws Exception {
        // remove hands back the removed list, and the finally block puts it back so later tests
        // see the buyer's ship vias again, because plainBuyer does not restore validShipVias.
        JsonNode shipVias = erpUser("PBUYER").remove("validShipVias");
        try {
            launchSignedIn("pat.buyer");
            checkout("CART-BOX4", 10);
            type(R.id.po_input, "PO-5150");
            // With no ship vias, only the PO is typed, and submit still has to find a stored
            // order.
            submit("PO-5150");
        } finally {
            erpUser("PBUYER").put("validShipVias", shipVias);
        }
    }

    @Test
    public void aBrokenSellPackStopsTheCheckoutWhenTheRuleForcesPacks() throws Exception {
        // With sellPackRule set to F and a sell pack of 25, the 10 boxes are 0.4 of a pack, not a
        // whole number, so the checkout button shows the refusal and ship info never opens.
        erpUser("PBUYER").put("sellPackRule", "F");
        ((ObjectNode) server.getData().first("products", "productId", "CART-BOX4").path("packInfo")).put("sellPackQty", 25);
        launchSignedIn("pat.buyer");
        // The cart is filled by hand rather than through checkout(), since that helper asserts
        // that ship info opens.
        addToCart("CART-BOX4", 10);
        openCart(activity);
        settle();
        click(R.id.checkout_btn);
        assertTrue(dialogTexts(dialog()), dialogTexts(dialog()).contains("not ordered in whole packs"));
        assertFalse(page() instanceof ShipInfoFragment);
    }

    @Test
    public void instructionsAndInternalNotesReachTheOrder() throws Exception {
        // An employee whose orders need no approval; he picks the customer after sign-in.
        erpUser("SSALES").put("useOrderApproval", false);
        // The employee signs in first and the launch then asks for a customer; the wait holds
        // until deliverStartedIntents returns null and an AlertDialog is shown.
        signIn("sam.sales");
        launch();
        waitFor(() -> deliverStartedIntents() == null && shownDialog(AlertDialog.class) != null);
        AlertDialog prompt = dialog(AlertDialog.class);
        ((EditText) CartJobsTest.find(prompt.getWindow().getDecorView(), EditText.class)).setText("C1000");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the session user that accepting C1000 leads to, then for the home page, before
        // the cart is filled.
        waitFor(() -> UserSessionManager.getUser() != null);
        waitForHome();
        checkout("CART-KIT1", 2, "CART-BOX4", 6);
        type(R.id.po_input, "PO-5200");
        // The options menu item opens the notes page; instructions go in the first tab and
        // internal notes in the second, and back returns to ship info with both kept for the
        // order.
        shadowOf(activity).clickMenuItem(R.id.menu_edit_instrs);
        settle();
        assertTrue(String.valueOf(page()), page() instanceof ShipNotesFragment);
        type(R.id.instrs_input, "Call ahead");
        ((TabHost) activity.findViewById(R.id.tab_view)).setCurrentTab(1);
        type(R.id.notes_input, "Quote 4471");
        back();
        assertTrue(page() instanceof ShipInfoFragment);
        ObjectNode order = submit("PO-5200");
        assertEquals("Call ahead", order.path("shippingInstructions").asText());
        assertEquals("Quote 4471", order.path("internalNotes").asText());
    }

    @Test
    public void anotherShipToAddressReachesTheOrder() throws Exception {
        launchSignedIn("pat.buyer");
        checkout("CART-THHN12", 500, "CART-LAMP", 12);
        type(R.id.po_input, "PO-5300");
        click(R.id.next_btn);
        // On the review page, the list row at position 1 opens the ship-to address page, filled
        // from the buyer's stored address.
        shadowOf((ListView) activity.findViewById(R.id.list_view)).performItemClick(1);
        settle();
        assertTrue(String.valueOf(page()), page() instanceof CheckoutAddressFragment);
        assertEquals("12 Foundry Road", text(R.id.addr_line1_input));
        // The city is required: leaving the page with it cleared is refused.
        type(R.id.addr_line1_input, "9 Depot Street");
        // Clearing the city leaves a required field empty, so back is refused with the same
        // message as ship info and the page stays.
        type(R.id.city_input, "");
        back();
        android.app.Dialog refusal = dialog();
        assertTrue(dialogTexts(refusal), dialogTexts(refusal).contains("Fill in every required field."));
        refusal.dismiss();
        assertTrue(page() instanceof CheckoutAddressFragment);
        type(R.id.city_input, "Peoria");
        type(R.id.zip_input, "61602");
        // With city and zip filled, back is accepted and the review list shows the new first line.
        back();
        assertTrue(visibleTexts(activity).toString(), visibleTexts(activity).toString().contains("9 Depot Street"));
        // Submit is clicked directly, since submit() would press next again on the review page.
        click(R.id.submit_btn);
        ObjectNode address = (ObjectNode) server.getData().first("orders", "customerPo", "PO-5300").path("shippingAddress");
        assertEquals("9 Depot Street", address.path("addressLine1").asText());
        assertEquals("Peoria", address.path("locality").asText());
        assertEquals("61602", address.path("postalCode").asText());
    }

    @Test
    public void aRestrictedBuyerCannotEditTheShipToAddress() throws Exception {
        // With editShipToRestricted on, the address page still shows the stored address, but its
        // fields are disabled.
        erpUser("PBUYER").put("editShipToRestricted", true);
        launchSignedIn("pat.buyer");
        checkout("CART-THHN12", 500, "CART-LAMP", 12);
        click(R.id.next_btn);
        shadowOf((ListView) activity.findViewById(R.id.list_view)).performItemClick(1);
        settle();
        assertEquals("12 Foundry Road", text(R.id.addr_line1_input));
        assertFalse(activity.findViewById(R.id.addr_line1_input).isEnabled());
        assertFalse(activity.findViewById(R.id.city_input).isEnabled());
    }

    @Test
    public void anOrderNeedingApprovalIsSentForApproval() throws Exception {
        // With useOrderApproval on, the submit stores a record in approvals, not in orders.
        erpUser("PBUYER").put("useOrderApproval", true);
        launchSignedIn("pat.buyer");
        checkout("CART-THHN12", 1200, "CART-BOX4", 10);
        // Orders sent for approval take no shipping instructions.
        assertEquals(null, shadowOf(activity).getOptionsMenu().findItem(R.id.menu_edit_instrs));
        type(R.id.po_input, "PO-5400");
        click(R.id.next_btn);
        click(R.id.submit_btn);
        final ObjectNode request = server.getData().first("approvals", "customerPo", "PO-5400");
        assertTrue("no approval request", request != null);
        // The request carries both cart lines, no order is stored for the PO, and the cart is
        // emptied with a toast.
        assertEquals(2, request.path("products").size());
        assertEquals(null, server.getData().first("orders", "customerPo", "PO-5400"));
        assertEquals(0, CartManager.getItemCount());
        assertEquals("The order was sent for approval.", ShadowToast.getTextOfLatestToast());
        // The orderapprovals record with the request's approvalId appears later, so the test waits
        // for it rather than asserting at once.
        waitFor(() -> server.getData().first("orderapprovals", "approvalId", request.path("approvalId").asText()) != null);
    }
}
