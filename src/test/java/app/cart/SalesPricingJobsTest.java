package app.cart;

import static app.cart.CartJobsTest.addToCart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.AppTestBase;

import com.inlinelectric.oetouch.R;
import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.ui.CartFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * J25: a salesperson shows the cart in an order view with costs, overrides a line's price and
 * reads the totals with their gross profit.
 */
@Config(qualifiers = "h1200dp")
public class SalesPricingJobsTest extends AppTestBase {

    private View row(int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Types a price into the line's price field and finishes it with the keyboard's done key. */
    private void typePrice(int position, String price) throws Exception {
        EditText input = (EditText) row(position).findViewById(R.id.price_input);
        input.requestFocus();
        input.setText(price);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    /** The dialog in front, once it shows the text. */
    private static AlertDialog dialogShowing(String text) throws Exception {
        waitFor(() -> shownDialog(AlertDialog.class) != null
                && findViewByText(shownDialog(AlertDialog.class).getWindow().getDecorView(), text) != null);
        return shownDialog(AlertDialog.class);
    }

    private double price(String productId) {
        for (CartManager.CartItemRow row : CartManager.readRows(activity.getContentResolver())) {
            if (productId.equals(row.productId)) {
                return row.price;
            }
        }
        return -1;
    }

    @Test
    public void aLinesPriceIsOverriddenInTheCogsViewButNotBelowCost() throws Exception {
        launchAsEmployee("sam.sales", "C1000");
        addToCart("CART-BOX4", 10, "CART-LAMP", 20);
        clickDrawerRow(R.id.drawer_cart);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CartFragment
                && findViewByText(activity, "Cart total: $102.50") != null);

        clickText("Extended Price");
        shadowOf(dialogShowing("Order Views")).clickOnItem(1);
        idle();
        waitFor(() -> row(0) != null && row(0).findViewById(R.id.price_input) != null);

        typePrice(0, "2.60");
        waitFor(() -> price("CART-BOX4") == 2.6 && findViewByText(activity, "Cart total: $106.00") != null);

        // A price below the lamp's cost of 2.20 is refused and the line keeps its price.
        typePrice(1, "1.00");
        dialogShowing("The price is below the cost of 2.2.").dismiss();
        idle();
        assertEquals(4.0, price("CART-LAMP"), 0.001);
        assertTrue(visibleTexts(activity).contains("Ext: $26.00"));

        // The totals: 106.00 sold against 59.00 of COGS is a 44.3% gross profit.
        clickText("Cart total: $106.00");
        List<String> totals = visibleTexts(dialogShowing("Order Totals").getWindow().getDecorView());
        assertTrue(totals.toString(), totals.contains("$106.00") && totals.contains("$59.00") && totals.contains("44.3"));
    }
}
