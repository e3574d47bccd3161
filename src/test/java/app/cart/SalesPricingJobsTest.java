/*
 * Checks a salesperson's price changes in the cart's order views. openCartInView signs in as an
 * employee for C1000, adds two lines, and picks a view from the Order Views dialog that tapping
 * the Extended Price header opens. The helpers type into a row's field and finish it with the done
 * key, as the keyboard would. They then read the stored price back from the cart rows through the
 * content resolver, so each check sees what was saved rather than what the field shows.
 */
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
 * A salesperson shows the cart in an order view with costs, overrides a line's price and
 * reads the totals with their gross profit.
 */
@Config(qualifiers = "h1200dp")
public class SalesPricingJobsTest extends AppTestBase {

    private View row(int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Returns null when the row at the position has not been laid out, which is why
        // openCartInView waits for row 0 and its price field.
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Types into the line's field and finishes it with the keyboard's done key. */
    private void type(int position, int field, String text) throws Exception {
        EditText input = (EditText) row(position).findViewById(field);
        input.requestFocus();
        input.setText(text);
        // The done action follows the text the way the keyboard's key would, and idle lets the row
        // handle it before the caller checks.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    /** The dialog in front, once it shows the text. */
    private static AlertDialog dialogShowing(String text) throws Exception {
        // Polls until an AlertDialog is shown and one of its views has the text, so an older or
        // still-filling dialog does not match.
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
        // Returns -1 when no row has the product, a value no price check here expects.
        return -1;
    }

    /** Opens the cart of two lines for C1000 and shows it in the order view at the index. */
    private void openCartInView(int view) throws Exception {
        launchAsEmployee("sam.sales", "C1000");
        addToCart("CART-BOX4", 10, "CART-LAMP", 20);
        clickDrawerRow(R.id.drawer_cart);
        // Waits for the starting total: 10 boxes at 2.25 and 20 lamps at 4.00 make 22.50 + 80.00 =
        // 102.50.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CartFragment
                && findViewByText(activity, "Cart total: $102.50") != null);
        clickText("Extended Price");
        shadowOf(dialogShowing("Order Views")).clickOnItem(view);
        idle();
        waitFor(() -> row(0) != null && row(0).findViewById(R.id.price_input) != null);
    }

    @Test
    public void aLinesPriceIsOverriddenInTheCogsViewButNotBelowCost() throws Exception {
        openCartInView(1);
        type(0, R.id.price_input, "2.60");
        waitFor(() -> price("CART-BOX4") == 2.6 && findViewByText(activity, "Cart total: $106.00") != null);

        // A price below the lamp's cost of 2.20 is refused and the line keeps its price.
        type(1, R.id.price_input, "1.00");
        dialogShowing("The price is below the cost of 2.2.").dismiss();
        idle();
        // After the refusal the lamp keeps its 4.00, and the box line still shows its 26.00.
        assertEquals(4.0, price("CART-LAMP"), 0.001);
        assertTrue(visibleTexts(activity).contains("Ext: $26.00"));

        // The totals: 106.00 sold against 59.00 of COGS is a 44.3% gross profit.
        clickText("Cart total: $106.00");
        List<String> totals = visibleTexts(dialogShowing("Order Totals").getWindow().getDecorView());
        // The gross profit is (106.00 - 59.00) / 106.00 = 0.4434, shown as 44.3.
        assertTrue(totals.toString(), totals.contains("$106.00") && totals.contains("$59.00") && totals.contains("44.3"));
    }

    @Test
    public void aLineIsPricedFromItsCostBasisWithAFormula() throws Exception {
        openCartInView(3);
        row(0).findViewById(R.id.basis_button).performClick();
        idle();
        shadowOf(dialogShowing("Select Basis")).clickOnItem(1);
        // Picking the second basis prices the box line at that basis, 1.50.
        waitFor(() -> price("CART-BOX4") == 1.5 && findViewByText(activity, "Cost") != null);

        // A formula the pricing does not know is refused.
        type(0, R.id.formula_input, "plus ten");
        dialogShowing("Cannot Change").dismiss();
        idle();
        assertEquals(1.5, price("CART-BOX4"), 0.001);

        // The formula multiplies the basis: 1.50 * 1.4 = 2.10, so 10 boxes extend to 21.00.
        type(0, R.id.formula_input, "*1.4");
        waitFor(() -> price("CART-BOX4") == 2.1 && findViewByText(activity, "Ext: $21.00") != null);
    }
}
