/*
 * Robolectric tests of the approval requests screen and the branch locator, driven through the
 * app's drawer against the stub server's data. The approval test sets a flag on the buyer's server
 * record, signs in, then reads, resends and deletes requests, checking both the screen and the
 * server records. The branch test fakes a GPS fix, checks the distance order and the city filter,
 * then checks the dial and directions intents. Both tests rely on the shared helpers settle,
 * tapRow and clickMenu from AccountJobsTest.
 */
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
import android.location.Location;
import android.location.LocationManager;

import app.AppTestBase;

import com.inlinelectric.oetouch.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Approval requests (view, deny reason, delete, resend) and the branch locator.
 */
public class ApprovalBranchJobsTest extends AppTestBase {

    /**
     * The flag goes into the server's user record before launchSignedIn, so the session starts
     * with approvals enabled; everything after runs on that one signed-in activity.
     */
    @Test
    public void approvalsShowDenyReasonDeleteAndResend() throws Exception {
        // This buyer's orders need approval.
        server.getData().first("erpUsers", "alias", "PBUYER").put("useOrderApproval", true);
        launchSignedIn("pat.buyer");
        clickDrawerRow(R.id.drawer_approval);
        settle();
        // The buyer's data holds two requests, ACC-APR-1 and the denied ACC-APR-2, and the header
        // counts both.
        assertTrue(visibleTexts(activity).contains("2 approvals"));
        // The denied request's icon tells why.
        ((android.view.View) findViewByText(activity.getWindow().getDecorView(), "Approval #ACC-APR-2").getParent().getParent()).findViewById(android.R.id.icon1).performClick();
        settle();
        // The latest alert dialog is the one the icon click just opened; its message is the deny
        // reason.
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Over the monthly budget", shadowOf(dialog).getMessage().toString());
        // The dialog is dismissed so the later taps reach the list.
        dialog.dismiss();
        // The first request opens its lines; resend it to the approver.
        tapRow(activity, "Approval #ACC-APR-1", -10);
        assertTrue(visibleTexts(activity).containsAll(java.util.Arrays.asList("Wire connector, yellow, 100 pack", "Qty: 2 RL")));
        clickMenu(activity, R.id.menu_resend);
        // sentCount is read from the stub server's approvals record, so a value of 1 shows the
        // resend reached the server exactly once.
        assertEquals(1, server.getData().first("approvals", "approvalId", "ACC-APR-1").path("sentCount").asInt());
        // Back leaves the request's lines and returns to the approvals list.
        activity.onBackPressed();
        settle();
        // Check the first request by mistake, uncheck it, check the denied one and delete it.
        tapRow(activity, "Approval #ACC-APR-1", 0);
        tapRow(activity, "Approval #ACC-APR-1", 0);
        tapRow(activity, "Approval #ACC-APR-2", 0);
        // "1 selected" shows the second tap on ACC-APR-1 undid the first, leaving only the denied
        // request checked.
        assertTrue(visibleTexts(activity).contains("1 selected"));
        clickText("Delete");
        settle();
        // The list of texts is the failure message, so a failed check shows what the screen held.
        assertTrue(visibleTexts(activity).toString(), visibleTexts(activity).contains("1 approval"));
        // first gives null once the record is gone, so this checks the delete reached the server
        // and not only the screen.
        assertEquals(null, server.getData().first("approvals", "approvalId", "ACC-APR-2"));
        assertTrue(server.getData().first("approvals", "approvalId", "ACC-APR-1") != null);
    }

    /**
     * Types into the search field, then settles so the filtered list is drawn before the caller
     * reads it; BranchZipJobsTest uses it too.
     */
    static void search(android.app.Activity activity, String text) throws Exception {
        typeSearch(activity, text);
        settle();
    }

    /**
     * Permission and location are set up before launchSignedIn, so the branch screen finds a fix
     * when it opens.
     */
    @Test
    public void branchesNearestFirstThenCallAndDirections() throws Exception {
        // The device stands in Peoria: its location comes from Robolectric's location manager.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        // 40.69, -89.59 is the point BranchZipJobsTest's geocoder gives for ZIP 61602, where the
        // Peoria branch shows as 0.3 mi away.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.69);
        here.setLongitude(-89.59);
        here.setTime(System.currentTimeMillis());
        // The GPS provider is enabled before the fix is simulated.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);
        launchSignedIn("pat.buyer");
        clickDrawerRow(R.id.drawer_branches);
        settle();
        List<String> texts = visibleTexts(activity);
        assertTrue(texts.toString(), texts.indexOf("Peoria branch") < texts.indexOf("Springfield branch") && texts.contains("0.3 mi"));
        // A city with no branch lists nothing; a city prefix keeps its branches.
        search(activity, "CHICAGO");
        assertFalse(visibleTexts(activity).contains("Peoria branch"));
        // "DEC" is only the start of Decatur, yet it keeps the Decatur branch and drops Peoria.
        search(activity, "DEC");
        texts = visibleTexts(activity);
        assertTrue(texts.toString(), texts.contains("Decatur branch") && !texts.contains("Peoria branch"));
        // A new fix, or the screen going away and back, keeps the typed city's filter.
        shadowOf(lm).simulateLocation(here);
        settle();
        // Pausing and resuming the controller acts as the screen going away and coming back.
        controller.pause();
        controller.resume();
        settle();
        texts = visibleTexts(activity);
        assertTrue(texts.toString(), texts.contains("Decatur branch") && !texts.contains("Peoria branch"));
        tapRow(activity, "Decatur branch", -10);
        // A phone app is installed.
        android.content.pm.ResolveInfo dialer = new android.content.pm.ResolveInfo();
        dialer.activityInfo = new android.content.pm.ActivityInfo();
        dialer.activityInfo.packageName = "phone.app";
        dialer.activityInfo.name = "phone.app.Dialer";
        // With this entry registered, the package manager finds an activity for ACTION_DIAL;
        // without it, no dialer would be installed on the test device.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL), dialer);
        activity.findViewById(R.id.phone_card).performClick();
        // The next started activity is the intent the phone card's click produced.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals("tel:217-555-0200", String.valueOf(dial.getData()));
        activity.findViewById(R.id.dirs_to_btn).performClick();
        Intent dirs = shadowOf(activity).getNextStartedActivity();
        // Only the presence of the daddr= destination parameter is checked, not the whole address.
        assertTrue(String.valueOf(dirs.getData()), String.valueOf(dirs.getData()).contains("daddr="));
    }
}
