/*
 * Checks how the customer and ship-to chosen after sign-in are stored in UserSessionManager. An
 * employee types a customer number into a prompt; empty and unknown numbers bring the prompt back,
 * and a valid number completes the session. A buyer with more than one ship-to and no default
 * picks one from a list. Each step waits for started intents to be delivered before reading the
 * shown dialogs, because the prompts come from MainActivity after the sign-in flow hands over to
 * it.
 */
package app.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import app.AppTestBase;

import com.welviro.oetouch.managers.UserSessionManager;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The customer and ship-to chosen after sign-in become the session's.
 */
public class CustomerJobsTest extends AppTestBase {

    @Test
    public void anEmployeeChoosesTheCustomerAfterSignIn() throws Exception {
        signIn("sam.sales");
        launch();
        // With no ship-to yet, the sign-in asks MainActivity to choose a customer.
        waitFor(() -> deliverStartedIntents() == null && shownDialog(AlertDialog.class) != null);
        AlertDialog prompt = dialog(AlertDialog.class);
        assertTrue(visibleTexts(prompt.getWindow().getDecorView()).contains("Choose Customer"));

        // An empty number is asked again.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog again = dialog(AlertDialog.class);
        // An empty number closes the prompt and shows a new dialog instead of keeping the old one
        // open.
        assertNotSame(prompt, again);

        // A mistyped number shows the ERP's error, is not kept, and the number is asked again.
        input(again).setText("SES-C2900");
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The three conditions ensure the rejected prompt is gone and its replacement is up before
        // the error dialog is searched for.
        waitFor(() -> deliverStartedIntents() == null && !again.isShowing() && shownDialog(AlertDialog.class) != null);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && visibleTexts(d.getWindow().getDecorView()).contains("No customer SES-C2900.")));
        // A rejected number leaves the ship-to unset.
        assertNull(UserSessionManager.getShipToId());
        AlertDialog third = dialog(AlertDialog.class);

        input(third).setText("SES-C2000");
        third.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> UserSessionManager.getUser() != null);
        waitForHome();
        assertEquals("SES-C2000", UserSessionManager.getShipToId());
        // The typed number becomes both the ship-to and the user's customer id.
        assertEquals("SES-C2000", UserSessionManager.getUser().getCustomerId());
        assertTrue(visibleTexts(activity).contains("Harbor Lighting"));
    }

    @Test
    public void aBuyerWithSeveralShipTosPicksOne() throws Exception {
        ObjectNode profile = server.getData().first("erpUsers", "alias", "PBUYER");
        // A default index of -1 leaves no ship-to chosen, which forces the picker. The finally
        // block restores 0 for the other tests sharing the data.
        profile.put("defaultShipToIndex", -1);
        try {
            signIn("pat.buyer");
            launch();
            waitFor(() -> deliverStartedIntents() == null && shownDialog(AlertDialog.class) != null);
            AlertDialog picker = dialog(AlertDialog.class);
            ListView rows = picker.getListView();
            assertEquals(2, rows.getAdapter().getCount());
            assertEquals("Main Street Electric - North yard (SES-C1001)", rows.getAdapter().getItem(1).toString());
            // Position 1 is the second ship-to, whose label ends in its id, SES-C1001.
            rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
            waitFor(() -> "SES-C1001".equals(UserSessionManager.getShipToId()) && UserSessionManager.getUser() != null);
            waitForHome();
            assertTrue(visibleTexts(activity).contains("Main Street Electric - North yard"));
        } finally {
            profile.put("defaultShipToIndex", 0);
        }
    }
}
