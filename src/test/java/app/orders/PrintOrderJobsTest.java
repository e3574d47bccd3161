/*
 * Drives the app as an employee through Robolectric and checks order printing against the stub
 * server's printJobs table. The test opens an open order from the Account page and tries to print
 * it before any printer is chosen. It then picks a location and a printer in Settings, reopens the
 * same order and prints it. Both helpers wait for loaded content before acting, because lists and
 * order details arrive from the server asynchronously.
 */
package app.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import app.AppTestBase;

import com.inlinelectric.oetouch.R;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * An employee picks an ERP printer in Settings and prints an open
 * order from its page.
 */
public class PrintOrderJobsTest extends AppTestBase {

    private void openOrder(String orderId) throws Exception {
        clickDrawerRow(R.id.drawer_account);
        clickRow(activity.getString(R.string.order_type_open));
        waitFor(() -> findViewByText(activity, orderId) != null);
        clickRow(orderId);
        // The PO line appears only once the order's details have loaded, so later menu clicks and
        // assertions act on a filled-in page.
        waitFor(() -> findViewByText(activity, "PO: PO-7781") != null);
    }

    /** Picks the spinner's item showing the label, once the spinner lists it. */
    private void pick(int spinnerId, String label) throws Exception {
        Spinner spinner = (Spinner) activity.findViewById(spinnerId);
        // The wait is needed because the spinner's adapter is filled after the page opens, and
        // setSelection on a missing label would get -1.
        waitFor(() -> position(spinner, label) >= 0);
        spinner.setSelection(position(spinner, label));
        idle();
    }

    /**
     * Returns the first drop-down row whose text equals the label, or -1 when none does. Each row
     * is cast to TextView, so this only works for adapters whose rows are plain text views.
     */
    private static int position(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++) {
            View row = spinner.getAdapter().getDropDownView(i, null, spinner);
            if (label.contentEquals(((TextView) row).getText())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void anOrderIsPrintedOnThePrinterChosenInSettings() throws Exception {
        launchAsEmployee("sam.sales", "C1000");
        openOrder("ORD-1001");
        // Printing before a printer is chosen is refused, and nothing is printed.
        OrderJobsTest.menu(activity, R.id.menu_print_order);
        waitFor(() -> findViewByText(dialog().getWindow().getDecorView(), "No printer is chosen.") != null);
        dialog().dismiss();
        // A zero count proves the refused attempt never reached the server.
        assertEquals(0, server.getData().table("printJobs").size());

        clickDrawerRow(R.id.drawer_settings);
        pick(R.id.loc_picker, "Warehouse office");
        pick(R.id.printer_picker, "Office laser");

        openOrder("ORD-1001");
        OrderJobsTest.menu(activity, R.id.menu_print_order);
        waitFor(() -> server.getData().table("printJobs").size() == 1);
        ObjectNode job = (ObjectNode) server.getData().table("printJobs").get(0);
        assertEquals("ORD-1001", job.path("orderId").asText());
        // The job stores the codes behind the chosen labels ("Office laser" becomes ORD-PR3), not
        // the labels themselves.
        assertEquals("ORD-PR3", job.path("printer").asText());
        assertEquals("ORD-LOC2", job.path("printerLocation").asText());
        waitFor(() -> activity.getString(R.string.msg_order_printed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(visibleTexts(activity).contains("PO: PO-7781"));
    }
}
