/*
 * Checks cart pricing, clearing, checkout, saving to and restoring from the server, and line
 * comments, all for a signed-in buyer using products from the stub server's data. Its static
 * helpers are shared with the cart-edit tests. addToCart builds lines from stub products and adds
 * them through one CartManager task, and run executes such a task and waits for its result. row
 * reaches a cart row by position, and settle waits for work to land. Results are read from the
 * screen's texts, CartManager's stored rows and the stub's records.
 */
package app.cart;

import app.AppTestBase;

import com.inlinelectric.oetouch.R;
import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.ui.CartFragment;
import com.welviro.oetouch.ui.MainActivity;
import com.welviro.oetouch.ui.views.CartCountView;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;
import android.view.ViewGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import com.welviro.oetouch.model.Product;
import com.welviro.sdk.NovoSdk;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.tasks.NovoTaskResult;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;

public class CartJobsTest extends AppTestBase {

    /**
     * Maps the stub's product record onto the app's Product model with the SDK's object mapper.
     */
    static Product product(String id) throws Exception {
        return NovoSdk.getObjectMapper().readValue(server.getData().first("products", "productId", id), Product.class);
    }

    /**
     * Arguments alternate a product id (String) and a quantity (Integer). Each line takes the
     * first unit in the product's UOM table, and all lines go through a single addLines task. An
     * odd count or wrong argument types throw while the list is built.
     */
    static void addToCart(Object... idsAndQtys) throws Exception {
        List<CartManager.CartLine> lines = new ArrayList<CartManager.CartLine>();
        for (int i = 0; i < idsAndQtys.length; i += 2) {
            Product p = product((String) idsAndQtys[i]);
            lines.add(new CartManager.CartLine(p, (Integer) idsAndQtys[i + 1], p.getUomTable().getUoms().get(0)));
        }
        run(CartManager.addLines(lines));
    }

    /** Runs a cart task as a page's task manager does and waits for its result. */
    static NovoTaskResult run(NovoTask task) throws Exception {
        // A one-slot array, because the anonymous listener can only write through a final local; a
        // non-null slot marks completion.
        final NovoTaskResult[] done = new NovoTaskResult[1];
        task.execute(RuntimeEnvironment.getApplication(), new NovoTask.OnTaskCompleteListener() {
            public void onTaskComplete(NovoTask t, NovoTaskResult result) {
                done[0] = result;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return done[0] != null;
            }
        });
        return done[0];
    }

    /** Taps the toolbar's cart button. */
    static void openCart(final MainActivity activity) throws Exception {
        // The cart button is found by its view type, as the first shown CartCountView in the
        // window.
        View button = find(activity.getWindow().getDecorView(), CartCountView.class);
        assertTrue("no cart button", button != null);
        button.performClick();
        idle();
        // The cart counts as open only once the content frame holds a CartFragment.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CartFragment;
            }
        });
    }

    /**
     * Searches depth-first from view and returns the first match that is shown, or null if there
     * is none. A match that is not shown is passed over and its children are searched.
     */
    static View find(View view, Class<?> type) {
        if (type.isInstance(view) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private CartFragment cart() {
        return (CartFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static void settle() throws Exception {
        // Ten sleeps of 50 ms with idle() between them, about half a second in all, shorter than
        // the account tests' settle.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private String texts() {
        return visibleTexts(activity).toString();
    }

    @Test
    public void theCartOpensRepricedWithBreaksAndTheCustomersPrice() throws Exception {
        launchSignedIn("pat.buyer");
        // The lamp is added at quantity 0 and adds nothing to the total.
        addToCart("CART-THHN12", 1200, "CART-BOX4", 10, "CART-LAMP", 0);
        openCart(activity);
        settle();
        // 1200 ft reach the 1000 ft break (10.50 per 100 ft); the box is the customer's 2.25.
        assertTrue(texts(), texts().contains("Ext: $126.00"));
        assertTrue(texts(), texts().contains("Ext: $22.50"));
        assertTrue(texts(), texts().contains("Cart total: $148.50"));
    }

    @Test
    public void theCartIsClearedFromItsMenu() throws Exception {
        launchSignedIn("pat.buyer");
        addToCart("CART-THHN12", 100, "CART-BOX4", 3, "CART-KIT1", 1);
        openCart(activity);
        settle();
        assertEquals(3, CartManager.readRows(activity.getContentResolver()).size());
        shadowOf(activity).clickMenuItem(R.id.menu_clear_cart);
        settle();
        // button1 is the confirmation dialog's positive button; the rows are gone only after it is
        // clicked.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        settle();
        assertEquals(0, CartManager.readRows(activity.getContentResolver()).size());
    }

    @Test
    public void theOrderIsReviewedAndSubmitted() throws Exception {
        launchSignedIn("pat.buyer");
        addToCart("CART-THHN12", 1200, "CART-BOX4", 10);
        openCart(activity);
        settle();
        activity.findViewById(R.id.checkout_btn).performClick();
        settle();
        ((EditText) activity.findViewById(R.id.po_input)).setText("PO-7731");
        activity.findViewById(R.id.next_btn).performClick();
        settle();
        // The lines are the same as in the pricing test, so the review shows the same 148.50.
        assertTrue(texts(), texts().contains("Order total: $148.50"));
        activity.findViewById(R.id.submit_btn).performClick();
        settle();
        // The stub holds the order under its new number; the confirmation reads it back.
        ObjectNode order = server.getData().first("orders", "customerPo", "PO-7731");
        assertEquals(148.5, order.path("total").asDouble(), 0.001);
        assertEquals(2, order.path("orderLines").size());
        assertTrue(texts(), texts().contains(order.path("orderId").asText()));
        // The ERP prices the lines it stores: the wire at its 1000 ft break.
        assertTrue(texts(), texts().contains("@ $10.50/FT"));
        assertEquals(0, CartManager.getItemCount());
        // The analytics tracker is told of the sale: its revenue is the order total in cents.
        waitFor(() -> server.getData().first("transactions", "revenue", "14850") != null);
        // Item 1 is the box, the second line, at the customer's 2.25.
        assertEquals(2.25, server.getData().first("transactions", "revenue", "14850").path("items").get(1).path("unitPrice").asDouble(), 0.001);
    }

    @Test
    public void theCartIsSavedOnTheServerAndRestoredFromItsMenu() throws Exception {
        launchSignedIn("pat.buyer");
        addToCart("CART-BOX4", 4, "CART-THHN12", 250);
        openCart(activity);
        settle();
        // Save stores both lines on the server under the buyer's alias PBUYER; the clear that
        // follows empties only the local cart.
        menu(R.id.menu_save_cart);
        waitForToast("Cart saved");
        assertEquals(2, server.getData().first("savedCarts", "user", "PBUYER").path("savedCartItems").size());
        run(CartManager.clearCart());
        assertEquals(0, CartManager.getItemCount());
        menu(R.id.menu_restore_cart);
        waitForToast("Saved cart restored");
        assertEquals(2, CartManager.getItemCount());
        // The restored rows reach the screen after the count changes, so the test waits for the
        // wire's 250 FT text.
        waitFor(() -> texts().contains("250 FT"));
        assertTrue(texts(), texts().contains("4 in square steel box"));
        assertTrue(texts(), texts().contains("250 FT"));
    }

    static View row(android.app.Activity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // findViewByPosition returns null for a position that is not laid out, so callers rely on
        // the row being on screen.
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void lineCommentsAreTypedOrPickedAndShownOnTheLines() throws Exception {
        launchSignedIn("pat.buyer");
        addToCart("CART-BOX4", 4, "CART-THHN12", 250);
        openCart(activity);
        settle();
        // Row 0 is the box and row 1 the wire, in the order they were added.
        row(activity, 0).findViewById(R.id.note_button).performClick();
        settle();
        ((EditText) activity.findViewById(R.id.cmt_input)).setText("Deliver to the north door");
        clickText("Done");
        settle();
        row(activity, 1).findViewById(R.id.note_button).performClick();
        settle();
        clickText("Standard Comments");
        settle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Entry 1 of the standard comments list is the one stored as "Leave at dock".
        shadowOf(picker.getListView()).performItemClick(1);
        settle();
        clickText("Done");
        settle();
        List<CartManager.CartItemRow> rows = CartManager.readRows(activity.getContentResolver());
        assertEquals("Deliver to the north door", rows.get(0).comment);
        assertEquals("Leave at dock", rows.get(1).comment);
        // Back in the cart, each line's note button shows it has a comment.
        assertTrue(((ToggleButton) row(activity, 0).findViewById(R.id.note_button)).isChecked());
        assertTrue(((ToggleButton) row(activity, 1).findViewById(R.id.note_button)).isChecked());
    }
}
