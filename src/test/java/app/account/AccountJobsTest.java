/*
 * Drives the account menu as a signed-in buyer through Robolectric, reads each screen back as a
 * list of visible texts and checks the amounts against the stub server's data. The static helpers
 * settle, tapRow and clickMenu are shared with the other account tests. Each action ends in
 * settle, so asynchronous loads have landed before the next read. The tap position picks the part
 * of a row: 0 hits the check-box side, and a negative value counts back from the right edge.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import app.AppTestBase;

import com.inlinelectric.oetouch.R;

import org.junit.Test;

import java.util.List;

/**
 * The account menu, A/R aging and open invoices, profile and contacts.
 */
public class AccountJobsTest extends AppTestBase {

    /**
     * Alternates 40 sleeps of 20 ms with idle(), about 800 ms in all, so background loads get real
     * time to finish between main-thread runs.
     */
    static void settle() throws Exception {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /** Taps the list row showing the text at x (from the row's left edge), as a finger does. */
    static void tapRow(android.app.Activity activity, String text, int x) throws Exception {
        View view = findViewByText(activity.getWindow().getDecorView(), text);
        assertNotNull("no row shows " + text, view);
        // Climbs from the matched text view up to the row view that the list holds directly.
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        long now = SystemClock.uptimeMillis();
        // The down event comes first so the list knows where the finger landed. A negative x
        // counts from the right edge, so -10 is 10 px in from it, and y is one pixel below the
        // row's top.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x < 0 ? list.getWidth() + x : x, view.getTop() + 1, 0));
        int position = list.getPositionForView(view);
        // The click itself goes through performItemClick with the row's adapter position and id,
        // as a real tap delivers it.
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        settle();
    }

    /** Picks a toolbar menu item as a tap on it does. */
    static void clickMenu(android.app.Activity activity, int id) throws Exception {
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) activity.findViewById(R.id.app_toolbar);
        // A hidden item fails the test here instead of being run, since a user could not tap it.
        assertTrue("menu item not shown", toolbar.getMenu().findItem(id).isVisible());
        toolbar.getMenu().performIdentifierAction(id, 0);
        settle();
    }

    @Test
    public void arAgingByShipToAndBillToThenOpenInvoices() throws Exception {
        launchSignedIn("pat.buyer");
        clickDrawerRow(R.id.drawer_account);
        List<String> rows = visibleTexts(activity);
        assertTrue(rows.containsAll(java.util.Arrays.asList("My Profile", "Bids", "Open Orders", "A/R Inquiry")));
        tapRow(activity, "A/R Inquiry", -10);
        // Ship-to C1000 as of today: 1,200 current, 460.50 in 31-60, 310 over 120; the paid invoice counts nowhere.
        List<String> texts = visibleTexts(activity);
        // Each amount is the text right after its label, so every check reads indexOf(label) + 1;
        // 1,200 + 460.50 + 310 = 1,970.50.
        assertEquals("$1,970.50", texts.get(texts.indexOf("Total") + 1));
        assertEquals("$310.00", texts.get(texts.indexOf("Over 120") + 1));
        // Its deposit of 150 and its two open orders, 163.10 and 52.50.
        assertEquals("$150.00", texts.get(texts.indexOf("Deposits") + 1));
        // 163.10 + 52.50 = 215.60.
        assertEquals("$215.60", texts.get(texts.indexOf("Open orders") + 1));
        // The bill-to tab adds the second ship-to's 2,500 invoice.
        android.widget.TabHost tabs = (android.widget.TabHost) findViewByText(activity.getWindow().getDecorView(), "Bill-to").getRootView().findViewById(R.id.tab_view);
        // Robolectric's TabHost shadow holds the indicators outside a TabWidget: select the tab as its tap does.
        tabs.setCurrentTabByTag("bill-to");
        settle();
        texts = visibleTexts(activity);
        // 1,970.50 plus the second ship-to's 2,500 invoice gives 4,470.50.
        assertTrue(texts.toString(), texts.contains("$4,470.50") && texts.contains("$400.00"));
        // Switches back to the ship-to tab so the as-of check below reads C1000 alone.
        tabs.setCurrentTabByTag("ship-to");
        settle();
        // As of November 1st: the December invoice is not yet billed and the September one was paid.
        clickMenu(activity, R.id.menu_asof_date);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        picker.updateDate(2026, java.util.Calendar.NOVEMBER, 1);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        texts = visibleTexts(activity);
        // 770.50 is the 460.50 and 310 buckets without the 1,200 current invoice.
        assertEquals("$770.50", texts.get(texts.indexOf("Total") + 1));
        // A mistaken tap on the orders section opens nothing; the balances row opens the open invoices.
        tapRow(activity, "Deposits", -10);
        assertTrue(visibleTexts(activity).contains("Average days to pay"));
        tapRow(activity, "Balances", -10);
        texts = visibleTexts(activity);
        assertTrue(texts.toString(), texts.contains("2 orders found") && texts.contains("PO: PO-7702"));
        // Each shows its invoice number and ship-to, and opens its order.
        assertEquals("Main Street Electric", texts.get(texts.indexOf("ACC-INV-102.1") + 2));
        tapRow(activity, "ACC-INV-102.1", 10);
        texts = visibleTexts(activity);
        assertTrue(texts.toString(), texts.contains("Status: I-Invoiced") && texts.contains("Panelboard, 200 A"));
    }

    @Test
    public void profileShowsTheUserAndShipTo() throws Exception {
        launchSignedIn("pat.buyer");
        clickDrawerRow(R.id.drawer_account);
        // A tap on the section heading is a mistake that opens nothing.
        tapRow(activity, "Account Review", -10);
        assertTrue(visibleTexts(activity).contains("A/R Inquiry"));
        tapRow(activity, "My Profile", -10);
        List<String> texts = visibleTexts(activity);
        assertTrue(texts.toString(), texts.contains("Pat Buyer") && texts.contains("Customer #: C1000"));
    }
}
