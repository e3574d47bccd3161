/*
 * Covers signing out for a buyer. Both sign-out entry points show a confirm dialog: its negative
 * button keeps the session, and its positive button ends it and starts LoginActivity. Reopening
 * the app after the idle limit has passed also signs out, and the sign-in screen is told why
 * through the INIT_ERR extra.
 */
package app.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import app.AppTestBase;

import com.inlinelectric.oetouch.R;
import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.sdk.NovoUser;
import com.welviro.sdk.ui.LoginActivity;

import org.junit.Test;

/**
 * Signing out from the drawer or the Account page, and the sign-out after a time
 * without activity.
 */
public class LogoutJobsTest extends AppTestBase {

    @Test
    public void signOutFromTheDrawerOrTheAccountPageAsksFirstThenShowsTheSignInScreen() throws Exception {
        launchSignedIn("pat.buyer");
        clickDrawerRow(R.id.drawer_logout);
        // The confirm dialog is only found after pending intents are delivered.
        deliverStartedIntents();
        AlertDialog confirm = (AlertDialog) dialog();
        // The negative button cancels the sign-out, so the user stays signed in.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(NovoUser.isLoggedIn());

        // The Account page's Sign Out row asks the same.
        clickDrawerRow(R.id.drawer_account);
        clickRow(activity.getString(R.string.acct_logout));
        deliverStartedIntents();
        confirm = (AlertDialog) dialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForStart(LoginActivity.class);
        assertFalse(NovoUser.isLoggedIn());
        // Signing out also clears the chosen ship-to from the session.
        assertEquals(null, UserSessionManager.getShipToId());
    }

    @Test
    public void reopeningAfterTheIdleTimeoutSignsOut() throws Exception {
        // The user's session times out after 30 idle minutes; the app was left 31 minutes ago.
        signIn("pat.buyer", 31 * 60 * 1000L);
        launch();
        Intent login = waitForStart(LoginActivity.class);
        assertEquals(activity.getString(R.string.msg_auto_logout), login.getStringExtra("com.welviro.sdk.INIT_ERR"));
        assertFalse(NovoUser.isLoggedIn());
    }
}
