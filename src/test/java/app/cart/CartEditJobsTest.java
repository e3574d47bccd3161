/*
 * Edits cart lines through the cart screens, either as a buyer or as a salesperson acting for
 * customer C1000. CartJobsTest's helpers seed the lines before the screens open. Every action is
 * followed by settle, and results are checked on screen and in the stored rows read through the
 * content resolver. The salesperson gets a second order view in the stub data before sign-in, and
 * the row-quantity test switches to it. The suggestion test queries the suggestions provider
 * directly and hands its answer to the activity the way the system would.
 */
package app.cart;

import app.AppTestBase;

import com.inlinelectric.oetouch.R;
import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.managers.UserSessionManager;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import static app.cart.CartJobsTest.addToCart;
import static app.cart.CartJobsTest.row;
import static app.cart.CartJobsTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Cart lines changed from the cart: quantity from the product page or the row,
 * delete, kit children, comments.
 */
@Config(qualifiers = "h900dp")
public class CartEditJobsTest extends AppTestBase {

    private String texts() {
        // The list's string form, used as the failure message and for substring checks.
        return visibleTexts(activity).toString();
    }

    /** The salesperson, with a price/COGS order view, picks customer C1000 after sign-in. */
    private void launchAsSales() throws Exception {
        // Written to the stub data before sign-in, ahead of anything the app loads for this user.
        ObjectNode view = server.getData().first("erpUsers", "alias", "SSALES").putArray("orderViews").addObject();
        view.put("viewName", "Price and COGS GP");
        view.put("viewType", 1);
        signIn("sam.sales");
        launch();
        // Each poll delivers any recorded started intent; the wait ends once none is pending and
        // the customer prompt is shown.
        waitFor(() -> deliverStartedIntents() == null && shownDialog(AlertDialog.class) != null);
        AlertDialog prompt = dialog(AlertDialog.class);
        input(prompt).setText("C1000");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> UserSessionManager.getUser() != null);
        waitForHome();
    }

    @Test
    public void aCartLineIsUpdatedFromItsProductPage() throws Exception {
        launchSignedIn("pat.buyer");
        addToCart("CART-THHN12", 100, "CART-BOX4", 3, "CART-LAMP", 2);
        clickDrawerRow(R.id.drawer_cart);
        settle();
        // Row 1 is the box, the second line added.
        row(activity, 1).performClick();
        settle();
        assertTrue(texts(), texts().contains("Update Cart"));
        EditText qty = (EditText) activity.findViewById(R.id.qty_field);
        // A quantity of 0 is refused and the line stays as it was.
        qty.setText("0");
        clickText("Update Cart");
        settle();
        assertTrue(visibleTexts(dialog().getWindow().getDecorView()).contains("Enter a quantity."));
        dialog().findViewById(android.R.id.button1).performClick();
        settle();
        qty.setText("7");
        clickText("Update Cart");
        settle();
        assertEquals("Cart item updated", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        settle();
        assertTrue(texts(), texts().contains("7 EA"));
        // 7 boxes at 2.25 each is 15.75. The row count stays at 3, so the update changed the line
        // in place.
        assertTrue(texts(), texts().contains("Ext: $15.75"));
        assertEquals(3, CartManager.readRows(activity.getContentResolver()).size());
    }

    @Test
    public void cartLinesAreExpandedDeletedAndTheirQuantityChanged() throws Exception {
        launchAsSales();
        addToCart("CART-THHN12", 100, "CART-BOX4", 3, "CART-KIT1", 1);
        clickDrawerRow(R.id.drawer_cart);
        settle();
        assertFalse(texts(), texts().contains("LED lamp"));
        // A tap on a selected kit line shows its lamps under it.
        row(activity, 2).findViewById(R.id.checked_indicator).performClick();
        row(activity, 2).performClick();
        settle();
        assertTrue(texts(), texts().contains("LED lamp"));
        assertTrue(texts(), texts().contains("2 EA"));

        // In edit mode a kit's lamp can't be picked alone; the box and the kit are deleted.
        shadowOf(activity).clickMenuItem(R.id.menu_edit);
        settle();
        // Once expanded, the lamp sits at row 3 under the kit; selected alone, it leaves Delete
        // disabled.
        row(activity, 3).performClick();
        settle();
        assertFalse(findViewByText(activity, "Delete").isEnabled());
        row(activity, 1).performClick();
        row(activity, 2).performClick();
        settle();
        clickText("Delete");
        settle();
        // Deleting the box and the kit leaves only the wire, and the lamp goes with its kit.
        assertEquals(1, CartManager.readRows(activity.getContentResolver()).size());
        assertFalse(texts(), texts().contains("LED lamp"));

        // The wire's quantity is typed in the price view's row.
        activity.findViewById(R.id.change_view_btn).performClick();
        settle();
        // Picks entry 1 in the view chooser, the view whose rows carry qty_input.
        shadowOf(dialog(android.app.AlertDialog.class).getListView()).performItemClick(1);
        settle();
        EditText qty = (EditText) row(activity, 0).findViewById(R.id.qty_input);
        qty.setText("250");
        qty.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        // 250 ft for $30.00 works out to $12.00 per 100 ft, short of the 1000 ft break.
        assertTrue(texts(), texts().contains("Ext: $30.00"));
        assertEquals(250, CartManager.readRows(activity.getContentResolver()).get(0).quantity);
    }

    @Test
    public void anOrderCommentLineIsAddedFromTheSearchBoxAndEditedInTheCart() throws Exception {
        launchAsSales();
        addToCart("CART-THHN12", 100, "CART-BOX4", 3);
        // Nothing typed yet: no "Add as Comment" is offered.
        try (Cursor none = suggestions("search_suggest_query")) {
            assertEquals(0, none.getCount());
        }
        // The typed text's suggestion is picked; the system hands its intent to the main activity.
        try (Cursor offered = suggestions("Deliver after 3 PM")) {
            assertTrue(offered.moveToFirst());
            assertEquals("Add as Comment", offered.getString(1));
            // Column 3 holds the intent action and column 4 its data URI; newIntent delivers them
            // to the running main activity, as picking the suggestion would.
            controller.newIntent(new Intent(offered.getString(3), Uri.parse(offered.getString(4))));
        }
        settle();
        assertEquals("Comment added to the cart", ShadowToast.getTextOfLatestToast());
        clickDrawerRow(R.id.drawer_cart);
        settle();
        // The cart's last texts are the box line's 3 × 2.25 = 6.75 and then the comment line;
        // endsWith includes the closing bracket of the list's string form.
        assertTrue(texts(), texts().endsWith("Ext: $6.75, Note, Deliver after 3 PM]"));
        row(activity, 2).performClick();
        settle();
        assertTrue(texts(), texts().contains("Order Comment"));
        ((EditText) activity.findViewById(R.id.cmt_input)).setText("Deliver after 4 PM");
        clickText("Done");
        settle();
        assertTrue(texts(), texts().endsWith("Note, Deliver after 4 PM]"));
        // Still two items, so the comment line is not counted by getItemCount.
        assertEquals(2, CartManager.getItemCount());
    }

    /** The search suggestions for the typed text, from the URI the search box asks. */
    private Cursor suggestions(String typed) {
        // The typed text is appended as the URI's last path segment without encoding.
        return activity.getContentResolver().query(Uri.parse(
                "content://com.inlinelectric.oetouch.provider.suggestedActions/products/search_suggest_query/" + typed),
                null, null, null, null);
    }
}
