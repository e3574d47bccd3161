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
import android.view.View;
import android.view.ViewGroup;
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

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * J26, J27, J28, J30: the checkout pages before the submit (ship info, instructions and notes,
 * ship-to address) and the submit for approval, from the cart's checkout button to the order or
 * approval request the stub stores.
 */
public class CheckoutJobsTest extends AppTestBase {

    private static ObjectNode erpUser(String alias) {
        return server.getData().first("erpUsers", "alias", alias);
    }

    /** The buyer as the data file has it: no PO rule, no approval, may edit the ship-to. */
    @Before
    public void plainBuyer() {
        erpUser("PBUYER").remove("poRelRequired");
        erpUser("PBUYER").put("useOrderApproval", false);
        erpUser("PBUYER").put("editShipToRestricted", false);
    }

    private Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        settle();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void back() throws Exception {
        activity.onBackPressed();
        settle();
    }

    /** Fills the cart with the lines and taps checkout. */
    private void checkout(Object... lines) throws Exception {
        addToCart(lines);
        openCart(activity);
        settle();
        click(R.id.checkout_btn);
        assertTrue(String.valueOf(page()), page() instanceof ShipInfoFragment);
    }

    /** Goes on to the review page and submits; returns the order the stub stored for the PO. */
    private ObjectNode submit(String po) throws Exception {
        click(R.id.next_btn);
        click(R.id.submit_btn);
        ObjectNode order = server.getData().first("orders", "customerPo", po);
        assertTrue("no order " + po, order != null);
        return order;
    }

    private static String dialogTexts(android.app.Dialog dialog) {
        return visibleTexts(dialog.getWindow().getDecorView()).toString();
    }

    @Test
    public void j26ShipInfoIsKeptWhenLeavingAndReachesTheOrder() throws Exception {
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
        picker.updateDate(2027, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        // Back to the cart and checkout again: the form comes back as it was left.
        back();
        click(R.id.checkout_btn);
        assertEquals("PO-5100", text(R.id.po_input));
        assertEquals("R2", text(R.id.rel_input));
        assertEquals(1, ((Spinner) activity.findViewById(R.id.ship_via_picker)).getSelectedItemPosition());

        ObjectNode order = submit("PO-5100");
        assertEquals("R2", order.path("releaseNumber").asText());
        assertEquals("WILL", order.path("shipVia").asText());
        assertEquals("2027-01-15", new SimpleDateFormat("yyyy-MM-dd").format(new Date(order.path("requestedDate").asLong())));
    }
}
