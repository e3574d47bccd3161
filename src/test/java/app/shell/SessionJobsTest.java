package app.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.AppTestBase;

import com.welviro.oetouch.managers.UserSessionManager;

import org.junit.Test;

/**
 * J1: the app starts from its launcher and restores the signed-in session.
 */
public class SessionJobsTest extends AppTestBase {

    @Test
    public void aSavedSessionIsRestoredToTheHomePage() throws Exception {
        launchSignedIn("pat.buyer");
        // The ERP sign-in fetched the user; its only default ship-to is chosen and shown.
        assertEquals("C1000", UserSessionManager.getShipToId());
        assertTrue(visibleTexts(activity).contains("Main Street Electric"));
    }
}
