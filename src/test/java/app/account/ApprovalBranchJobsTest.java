package app.account;

import static app.account.AccountJobsTest.clickMenu;
import static app.account.AccountJobsTest.settle;
import static app.account.AccountJobsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.AppTestBase;

import com.inlinelectric.oetouch.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGeocoder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * J45, J46, J50: approval requests (view, deny reason, delete, resend) and the branch locator.
 */
public class ApprovalBranchJobsTest extends AppTestBase {

    @Test
    public void approvalsShowDenyReasonDeleteAndResend() throws Exception {
        launchSignedIn("pat.buyer");
        clickDrawerRow(R.id.drawer_approval);
        settle();
        assertTrue(visibleTexts(activity).contains("2 approvals"));
        // The denied request's icon tells why.
        ((android.view.View) findViewByText(activity, "Approval #ACC-APR-2").getParent().getParent()).findViewById(android.R.id.icon1).performClick();
        settle();
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Over the monthly budget", shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        // The first request opens its lines; resend it to the approver.
        tapRow(activity, "Approval #ACC-APR-1", -10);
        assertTrue(visibleTexts(activity).containsAll(java.util.Arrays.asList("Wire nut, 100 pack", "Qty: 2 RL")));
        clickMenu(activity, R.id.menu_resend);
        assertEquals(1, server.getData().first("approvals", "approvalId", "ACC-APR-1").path("sentCount").asInt());
        activity.onBackPressed();
        settle();
        // Check the first request by mistake, uncheck it, check the denied one and delete it.
        tapRow(activity, "Approval #ACC-APR-1", 0);
        tapRow(activity, "Approval #ACC-APR-1", 0);
        tapRow(activity, "Approval #ACC-APR-2", 0);
        assertTrue(visibleTexts(activity).contains("1 selected"));
        clickText("Delete");
        settle();
        assertTrue(visibleTexts(activity).toString(), visibleTexts(activity).contains("1 approval"));
        assertEquals(null, server.getData().first("approvals", "approvalId", "ACC-APR-2"));
        assertTrue(server.getData().first("approvals", "approvalId", "ACC-APR-1") != null);
    }
}
