/*
 * Drives fingerprint sign-in from start to finish under Robolectric. The shadowed sensor is given
 * hardware and one enrolled finger, and the key store stub is installed before any credentials are
 * cached. The cached credentials and the enabled flag are in place before the login screen is
 * built and idled, so the fingerprint dialog can be checked straight after setup. The sensor is
 * then made to fail once and succeed once. The sign-in is judged by the text of the next alert
 * dialog, read through SignInJobsTest.nextMessage.
 */
package com.welviro.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.TextView;

import com.welviro.sdk.security.SecureCredentials;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import app.AppTestBase;
import app.dialog.FingerprintDialogFragment;
import app.fingerprint.FingerprintHelper;
import res.Ids;
import res.Strings;
import stubs.keystore.AndroidKeyStoreStub;

/**
 * With credentials cached by an earlier password sign-in and fingerprint switched on, the
 * login screen offers the fingerprint; a recognised finger signs in with the cached credentials,
 * and that sign-in still meets the licence seat check, which refuses.
 */
public class FingerprintSignInTest extends AppTestBase {

    @Test
    public void aRecognisedFingerprintSignsInWithTheCachedCredentialsAndMeetsTheSeatCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Shadow.extract gives the Robolectric shadow behind the application's FingerprintManager.
        // The two settings below make that service report a sensor with one enrolled fingerprint.
        ShadowFingerprintManager sensor = org.robolectric.shadow.api.Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        // Installed ahead of the caching calls below, so they run against the stub key store.
        AndroidKeyStoreStub.install();
        // What the earlier password sign-in and the Settings switch left behind.
        SecureCredentials.updateCachedCredentials("pat.buyer", "wire-and-cable");
        // The switch call returns whether it took effect. Asserting it stops the test here, not
        // later at the dialog check.
        assertTrue(FingerprintHelper.setFingerprintEnabled(app, true));
        assertTrue("no credentials cached", SecureCredentials.getCachedCredentials() != null);

        // The launcher finds no session and the app opens its login screen over it.
        launch();
        // Built from the intents the launch started, not from an empty intent, so the login screen
        // gets what the launcher passed.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, deliverStartedIntents()).setup().get();
        idle();
        FingerprintDialogFragment dialog = (FingerprintDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG_FINGERPRINT");
        // Checking for null first means a missing fragment is reported as 'fingerprint not
        // offered' and not as a NullPointerException.
        assertTrue("fingerprint not offered", dialog != null && dialog.getDialog().isShowing());

        // A finger the sensor does not know: the dialog says so and keeps waiting.
        sensor.authenticationFails();
        // Runs the queued work so the failure has reached the dialog before its message view is
        // read.
        idle();
        TextView message = (TextView) dialog.getDialog().findViewById(Ids.fingerprintMessage);
        assertEquals(activity.getString(Strings.fingerprintFailed), message.getText().toString());

        // Captured before the success so nextMessage waits for a newer dialog and does not return
        // an older one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        sensor.authenticationSucceeds();
        // Success signs in with the cached pat.buyer credentials, and the seat check then refuses
        // with an error naming the package.
        assertEquals("No licence seat is available for com.welviro.oetouch.", SignInJobsTest.nextMessage(before));
    }
}
