/*
 * Checks app start-up against the stored session. A signed-in buyer lands on the home page with
 * the default ship-to chosen. With no session, LoginActivity is started with the app id. An
 * employee whose ERP profile is no longer authorized is signed out, and the reason is passed to
 * the sign-in screen.
 */
package app.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.AppTestBase;

import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.sdk.NovoUser;
import com.welviro.sdk.ui.LoginActivity;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;

/**
 * The app starts from its launcher and restores the signed-in session, or asks to sign in.
 */
public class SessionJobsTest extends AppTestBase {

    @Test
    public void aSavedSessionIsRestoredToTheHomePage() throws Exception {
        launchSignedIn("pat.buyer");
        // The ERP sign-in fetched the user; its default ship-to is chosen and shown.
        assertEquals("C1000", UserSessionManager.getShipToId());
        assertTrue(visibleTexts(activity).contains("Main Street Electric"));
    }

    @Test
    public void withNoSessionTheSignInScreenShows() throws Exception {
        launch();
        Intent login = waitForStart(LoginActivity.class);
        // The sign-in screen receives the app id through the APPID extra.
        assertEquals("com.welviro.oetouch", login.getStringExtra("com.welviro.sdk.APPID"));
        assertFalse(NovoUser.isLoggedIn());
    }

    @Test
    public void anEmployeeNoLongerAuthorizedIsSignedOutWithTheReason() throws Exception {
        ObjectNode profile = server.getData().first("erpUsers", "alias", "SSALES");
        // The flag is changed on the shared stub data and reset in finally, so later tests still
        // see an authorized employee.
        profile.put("authorizedForLogin", false);
        try {
            signIn("sam.sales");
            launch();
            Intent login = waitForStart(LoginActivity.class);
            assertEquals(activity.getString(com.inlinelectric.oetouch.R.string.msg_user_no_auth),
                    login.getStringExtra("com.welviro.sdk.INIT_ERR"));
            assertFalse(NovoUser.isLoggedIn());
        } finally {
            profile.put("authorizedForLogin", true);
        }
    }
}
