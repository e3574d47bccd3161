/*
 * Exercises the login screen's flows (password sign-in, wrong password, guest, forgot password,
 * forced password change and sign-up) against the test base's stub server. Every test starts from
 * the @Before state: the launcher set up, then paused and stopped, with the login screen built
 * from the intent the launcher started. Results are read from the next alert dialog through
 * nextMessage, from the NovoUser and NovoSession singletons, or from the tables the stub server
 * fills from the app's requests.
 */
package com.welviro.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.welviro.sdk.NovoSdk;
import com.welviro.sdk.NovoSession;
import com.welviro.sdk.NovoUser;
import com.welviro.sdk.SessionState;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import app.AppTestBase;
import app.task.RetainerFragment;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.tasks.NovoTaskResult;
import login.PasswordResetFragment;
import res.Ids;

/**
 * Sign-in runs from LoginActivity against the stub server, as the session opens it.
 */
public class SignInJobsTest extends AppTestBase {

    /**
     * The login screen under test; super.activity holds the launcher under it.
     */
    private LoginActivity activity;
    /**
     * Kept so the guest test can step the login screen's lifecycle by hand, in step with the
     * launcher's controller.
     */
    private org.robolectric.android.controller.ActivityController<LoginActivity> login;

    @Before
    public void openLoginScreen() throws Exception {
        // The launcher finds no session and the app opens its login screen over it.
        controller = Robolectric.buildActivity(com.welviro.oetouch.ui.MainActivity.class).setup();
        super.activity = controller.get();
        // The intent the launcher started is taken from the application's shadow and reused below,
        // so the login screen is built just as the app asked for it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The launcher is paused and stopped before the login screen is set up, as Android does
        // when a new activity covers it.
        controller.pause().stop();
        login = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        activity = login.get();
        idle();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Each click is followed by idle() so the work the click posts runs before the test looks for
     * its result.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Waits for the next error or message dialog and returns its text. */
    static String nextMessage(final AlertDialog previous) throws Exception {
        // Polls until a showing dialog other than previous appears. Progress dialogs are excluded,
        // so a spinner shown meanwhile is not taken for the answer. A previous of null accepts any
        // showing dialog.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d != previous && d.isShowing() && !(d instanceof android.app.ProgressDialog);
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String text = String.valueOf(shadowOf(dialog).getMessage());
        // Dismissing the dialog and idling leaves it not showing, so a later call will not return
        // it again.
        dialog.dismiss();
        idle();
        return text;
    }

    private String string(int id, Object... args) {
        return activity.getString(id, args);
    }

    @Test
    public void signInIsAcceptedButTheSeatCheckRefusesAndTheLicenceErrorShows() throws Exception {
        type(Ids.username, "pat.buyer");
        click(Ids.login_button);
        assertEquals(string(res.Strings.password_required), nextMessage(null));

        type(Ids.password, "wire-and-cable");
        // Passing this dialog keeps nextMessage from returning the password_required dialog again.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(Ids.login_button);
        assertEquals("No licence seat is available for com.welviro.oetouch.", nextMessage(before));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheSignInError() throws Exception {
        type(Ids.username, "pat.buyer");
        type(Ids.password, "not-the-password");
        click(Ids.login_button);
        assertEquals(string(res.Strings.login_failed), nextMessage(null));
    }

    @Test
    public void continueAsGuestSignsInAnonymouslyForTheDomainsSubscriber() throws Exception {
        // With both fields empty the login button gives username_required, so the guest button
        // below is shown to need neither field.
        click(Ids.login_button);
        assertEquals(string(res.Strings.username_required), nextMessage(null));

        click(Ids.guest_button);
        // Guest sign-in runs asynchronously, so the test polls until the current user turns
        // anonymous. SUB-1 is then the subscriber id it must carry.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return NovoUser.getCurrentUser().isAnonymousUser();
            }
        });
        assertEquals("SUB-1", NovoUser.getCurrentUser().getSubscriberId());
        // The session goes on to the domain's ERP account, and the login screen closes.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return NovoSession.getInstance().getAccount() != null && activity.isFinishing();
            }
        });
        // The account's port equals the stub server's port, so the session's ERP account points at
        // this test server.
        assertEquals(server.getPort(), NovoSession.getInstance().getAccount().getPort());
        // In Android's order the login screen is paused, the launcher under it restarted and
        // resumed, and only then the login screen stopped and destroyed, here before the ERP
        // answers for the guest (the stub waits on its data). The launcher stays, and as the ERP
        // knows its guest it goes on to the home page of the guest's ship-to.
        synchronized (server.getData()) {
            // These lifecycle steps run while the stub's data is locked, so they all happen before
            // the stub can answer for the guest.
            login.pause();
            controller.restart().resume();
            login.stop().destroy();
        }
        // The launcher must still be alive after the login screen is destroyed, since it goes on
        // to load the home page.
        assertFalse(super.activity.isFinishing());
        waitForHome();
        waitForText("Conduit and fittings");
    }

    @Test
    public void forgotPasswordSendsTheResetRequest() throws Exception {
        // An empty address is ignored; the dialog is opened again and a real one is sent.
        enterInForgotPasswordDialog("");
        assertEquals(0, server.getData().table("passwordResets").size());
        // The returned dialog is the address input dialog. It is passed to nextMessage so that the
        // wait is for the confirmation, not the input dialog.
        AlertDialog dialog = enterInForgotPasswordDialog("pat.buyer@customer.example");
        assertEquals(string(res.Strings.password_reset_sent, "pat.buyer@customer.example"), nextMessage(dialog));
        // The stub stored exactly the address the user typed as the reset request.
        assertEquals("pat.buyer@customer.example", server.getData().table("passwordResets").get(0).path("email").asText());
    }

    private AlertDialog enterInForgotPasswordDialog(String text) {
        // Expects the click to show an AlertDialog holding an EditText with id input, and that
        // dialog to be the latest one. Pressing the positive button sends the address.
        click(Ids.forgot_password_button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(Ids.input)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    @Test
    public void aForcedPasswordChangeIsSent() throws Exception {
        // The seat check refuses every sign-in here, so the screen is reached the way LoginActivity
        // shows it for a signed-in user whose password must change: the user parked, the page shown.
        final NovoTaskResult[] signIn = new NovoTaskResult[1];
        // The listener writes into a one-element array because an anonymous class can only reach a
        // final reference. The test then polls until the result is set.
        NovoUser.createLoginTask("sam.sales", "first-day", "login-domain.example").execute(activity, new NovoTask.OnTaskCompleteListener() {
            @Override
            public void onTaskComplete(NovoTask task, NovoTaskResult result) {
                signIn[0] = result;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return signIn[0] != null;
            }
        });
        NovoUser user = signIn[0].getValue();
        // The refused sign-in still returns the user, and its reset flag must be set for the reset
        // page to apply.
        assertTrue(user.isPasswordResetRequired());
        RetainerFragment.findOrCreate("CACHED_USER", activity.getSupportFragmentManager()).setTarget(user);
        // commitNow adds the reset fragment at once, so its fields can be typed into on the next
        // line.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new PasswordResetFragment(), "RESET_PWD").commitNow();

        type(Ids.new_password, "second-day");
        // Only the new password is filled in, so the mismatch check refuses before anything is
        // sent.
        click(Ids.reset_button);
        assertEquals(string(res.Strings.passwords_do_not_match), nextMessage(null));

        type(Ids.confirm_password, "second-day");
        click(Ids.reset_button);
        // Polls the stub's users record U-200 until its password changes. Once it has, the
        // resetPassword flag must be cleared.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getData().first("users", "_id", "U-200").path("password").asText().equals("second-day");
            }
        });
        assertFalse(server.getData().first("users", "_id", "U-200").path("resetPassword").asBoolean());
        // Sign-in then goes on: the ERP account is found and its token cached with the user.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A token on the cached user's first alias shows sign-in went on to the ERP
                // account after the reset.
                NovoUser cached = NovoSdk.getSessionStore().get(NovoUser.class);
                return cached != null && cached.getAliases().get(0).getToken() != null;
            }
        });
    }

    @Test
    public void signUpSendsTheAccessRequest() throws Exception {
        click(Ids.sign_up_button);
        type(Ids.name, "Lee Newcomer");
        type(Ids.email, "lee@newcustomer.example");
        click(Ids.signup_button);
        assertEquals(string(res.Strings.company_required), nextMessage(null));

        type(Ids.company, "New Customer Co");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(Ids.signup_button);
        assertEquals(string(res.Strings.signup_success), nextMessage(before));
        assertEquals("New Customer Co", server.getData().table("accessRequests").get(0).path("company").asText());
    }
}
