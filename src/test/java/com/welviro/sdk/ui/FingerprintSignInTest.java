package com.welviro.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.widget.TextView;

import com.welviro.sdk.NovoSdk;
import com.welviro.sdk.NovoSession;
import com.welviro.sdk.NovoUser;
import com.welviro.sdk.SessionState;
import com.welviro.sdk.security.SecureCredentials;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import app.dialog.FingerprintDialogFragment;
import app.fingerprint.FingerprintHelper;
import res.Ids;
import res.Strings;
import stub.StubServer;
import stubs.keystore.AndroidKeyStoreStub;

/**
 * J3: with credentials cached by an earlier password sign-in and fingerprint switched on, the
 * login screen offers the fingerprint; a recognised finger signs in with the cached credentials,
 * and that sign-in still meets the licence seat check, which refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SignInTestApplication.class)
public class FingerprintSignInTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRecognisedFingerprintSignsInWithTheCachedCredentialsAndMeetsTheSeatCheck() throws Exception {
        NovoSdk.getConfiguration().setPlatformBaseUrl(server.getPlatformBaseUrl());
        java.lang.reflect.Field instance = NovoSession.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        NovoUser.logOut();
        SignInTestApplication app = (SignInTestApplication) RuntimeEnvironment.getApplication();
        ShadowFingerprintManager sensor = org.robolectric.shadow.api.Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        AndroidKeyStoreStub.install();
        // What the earlier password sign-in and the Settings switch left behind.
        SecureCredentials.updateCachedCredentials("pat.buyer", "wire-and-cable");
        assertTrue(FingerprintHelper.setFingerprintEnabled(app, true));
        assertTrue("no credentials cached", SecureCredentials.getCachedCredentials() != null);

        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        NovoSession.initialize(host, "com.welviro.oetouch", app.getSessionOptions(), new NovoSession.SessionListener() {
            @Override
            public void onSessionChanged(NovoSession session, SessionState state, Exception exception) {
            }
        });
        Intent intent = shadowOf(host).getNextStartedActivity();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        idle();
        FingerprintDialogFragment dialog = (FingerprintDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG_FINGERPRINT");
        assertTrue("fingerprint not offered", dialog != null && dialog.getDialog().isShowing());

        // A finger the sensor does not know: the dialog says so and keeps waiting.
        sensor.authenticationFails();
        idle();
        TextView message = (TextView) dialog.getDialog().findViewById(Ids.fingerprintMessage);
        assertEquals(activity.getString(Strings.fingerprintFailed), message.getText().toString());

        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        sensor.authenticationSucceeds();
        idle();
        for (int i = 0; i < 500 && (ShadowAlertDialog.getLatestAlertDialog() == before || !ShadowAlertDialog.getLatestAlertDialog().isShowing()
                || ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("No licence seat is available for com.welviro.oetouch.",
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }
}
