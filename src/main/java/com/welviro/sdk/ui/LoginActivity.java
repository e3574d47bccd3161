/*
 * Runs the login flow. It reads the app id, session options, remember-me value, a Parcelable
 * completion and an initial error from the launch Intent, shows the login, sign-up and
 * password-reset fragments, and runs each server step as a NovoTask through a TaskManager. Results
 * return through onTaskFinished, where the request id picks the handler: 1 password login, 2 API
 * login fallback, 3 license check, 4 subscriber lookup, 5 password change, 6 reset-email request.
 * A successful login (1 or 2) caches credentials when fingerprint hardware exists and starts the
 * license check; that check or a forced password reset decides what completeLogin does.
 */
package com.welviro.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;
import android.util.Patterns;

import com.welviro.sdk.NovoSessionOptions;
import com.welviro.sdk.NovoSubscription;
import com.welviro.sdk.NovoUser;
import com.welviro.sdk.model.Subscriber;
import com.welviro.sdk.rest.NovoRestTask;
import com.welviro.sdk.rest.ObjectRequest;
import com.welviro.sdk.rest.PlatformCall;
import com.welviro.sdk.security.SecureCredentials;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.JsonModel;
import com.welviro.sdk.util.StringUtils;

import app.task.SupportActivityBase;
import app.task.RetainerFragment;
import app.fingerprint.FingerprintHelper;
import login.LoginFragment;
import login.PasswordResetFragment;
import res.Strings;

@SuppressLint("Registered")
public class LoginActivity extends SupportActivityBase implements TextInputDialog.TextInputListener, TaskManager.TaskManagerCallbacks {

    /**
     * Request body for the /changePassword POST; changePassword fills both fields.
     */
    @JsonModel
    public static class ResetPwdRequest {
        public String newPassword;
        public String userId;
    }

    /**
     * Travels as extra data of the login tasks, so the handlers can cache the credentials or retry
     * them with the API login.
     */
    private static class LoginCredentials {
        public final String username;
        public final String password;

        private LoginCredentials(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }

    /**
     * Parcelable so it can travel in the launch Intent; completeLogin calls it only for a
     * successful login with no pending password reset, and errors stay in this activity.
     */
    public interface LoginCompletion extends Parcelable {
        void onLoginCompleted(LoginActivity activity, NovoUser user, boolean rememberMe, Exception error);
    }

    private String appId;
    private NovoSessionOptions sessionOptions;
    private String rememberMe;
    private LoginCompletion completion;
    private String initError;

    private Exception createGenericError() {
        return new Exception(getResources().getString(Strings.login_failed));
    }

    /**
     * Credentials are stored only when fingerprint hardware is available; elsewhere nothing is
     * cached.
     */
    private void cacheCredentials(LoginCredentials credentials) {
        if (FingerprintHelper.isHardwareAvailable(this)) {
            // Update the cached credentials
            SecureCredentials.updateCachedCredentials(credentials.username, credentials.password);
        }
    }

    /**
     * An error clears the progress and is shown in a dialog. A non-API user who must reset a
     * password is sent to the reset fragment. Otherwise the completion receives the user.
     */
    private void completeLogin(NovoUser user, boolean rememberMe, Exception error) {
        if (error != null) {
            clearRetainedProgress();
            String msg;
            // When the exception has no message, the dialog shows its toString plus the cause's,
            // e.g. "java.lang.IllegalStateException - cause: java.net.SocketTimeoutException:
            // timeout".
            if (StringUtils.isNullOrEmpty(error.getMessage())) {
                msg = error.toString();
                Throwable cause = error.getCause();
                if (cause != null) {
                    msg += " - cause: " + cause.toString();
                }
            } else msg = error.getMessage();
            showError(msg);
        } else {
            if (!user.isApiUser() && user.isPasswordResetRequired()) {
                clearRetainedProgress();
                showResetPasswordFragment(user);
            } else {
                if (completion != null) {
                    completion.onLoginCompleted(this, user, rememberMe, error);
                }
            }
        }
    }

    /**
     * Request 2 takes the same success path as handleLoginResult, but any failure ends the flow
     * with the generic message instead of the task's own error.
     */
    private void handleApiLoginResult(NovoTaskResult result) {
        if (result.succeeded()) {
            // The extra data is the LoginCredentials that handleLoginResult attached before
            // starting request 2.
            LoginCredentials credentials = result.getExtraData();
            cacheCredentials(credentials);
            NovoUser user = result.getValue();
            // Now we need to verify the subscription
            getTaskManager().startTask(createSubscriptionTask(user), 3);
        } else {
            completeLogin(null, false, createGenericError());
        }
    }

    /**
     * The extra data is the email entered in the dialog and is formatted into the message; both
     * outcomes are shown through the error dialog.
     */
    private void handleResetRequestResult(NovoTaskResult result) {
        clearRetainedProgress();
        String email = result.getExtraData();
        int messageId;
        if (result.succeeded()) {
            messageId = Strings.password_reset_sent;
        } else {
            messageId = Strings.password_reset_failed;
        }
        showError(getResources().getString(messageId, email));
    }

    /**
     * For request 4, a returned subscriber becomes an anonymous session and completes the login; a
     * null subscriber or a failure only clears the progress, with no message.
     */
    private void handleSubscriberResult(NovoTaskResult result) {
        if (result.succeeded()) {
            Subscriber subscriber = result.getValue();
            if (subscriber != null) {
                // Log in anonymously as the subscriber
                NovoUser.loginAsAnonymous(subscriber.getSubscriberId());
                // And we complete the login.
                completeLogin(NovoUser.getCurrentUser(), false, null);
            } else {
                clearRetainedProgress();
            }
        } else {
            clearRetainedProgress();
        }
    }

    /**
     * For request 3, the value is a boolean verification flag and the extra data is the user
     * attached in createSubscriptionTask; an unverified user is passed on as null, with the task's
     * error.
     */
    private void handleUserFetchResult(NovoTaskResult result) {
        boolean verified = result.getValue();
        completeLogin((verified ? (NovoUser) result.getExtraData() : null), false, result.getError());
    }

    /**
     * For request 5, the extra data is the user from changePassword, whose reset flag is already
     * cleared, so on success completeLogin hands it to the completion.
     */
    private void handlePasswordChangeResult(NovoTaskResult result) {
        clearRetainedProgress();
        NovoUser user = result.getExtraData();
        completeLogin(user, false, result.getError());
    }

    private void handleLoginResult(NovoTaskResult result) {
        if (result.succeeded()) {
            LoginCredentials credentials = result.getExtraData();
            cacheCredentials(credentials);
            NovoUser user = result.getValue();
            // Now we need to verify the subscription
            getTaskManager().startTask(createSubscriptionTask(user), 3);
        } else {
            // Fall back to API login if a domain is configured.
            LoginCredentials credentials = result.getExtraData();
            // A failed password login is retried as request 2 with the same credentials when a
            // domain is configured; without one, the generic error ends the flow.
            if (!StringUtils.isNullOrEmpty(sessionOptions.getDomain())) {
                NovoTask task = NovoUser.createApiLoginTask(credentials.username, credentials.password, sessionOptions.getDomain());
                task.setExtraData(credentials);
                getTaskManager().startTask(task, 2);
            } else {
                // No domain info to try API login
                completeLogin(null, false, createGenericError());
            }
        }
    }

    /**
     * The user rides along as extra data so handleUserFetchResult can finish the login with it.
     */
    private NovoTask createSubscriptionTask(NovoUser user) {
        NovoTask task = NovoSubscription.createLicenseCheckTask(user, appId);
        task.setExtraData(user);
        return task;
    }

    /**
     * Called with replace by changePassword to swap out the reset screen, and with add on first
     * creation.
     */
    private void showLoginFragment(boolean replace) {
        LoginFragment login = new LoginFragment();
        FragmentTransaction tx = this.getSupportFragmentManager().beginTransaction();
        if (replace) {
            tx.replace(android.R.id.content, login, "LOGIN");
        } else {
            tx.add(android.R.id.content, login, "LOGIN");
        }
        tx.commit();
    }

    private void showErrorResource(int resId) {
        OptionDialog.showErrorMessage(this.getSupportFragmentManager(), OptionDialog.NO_TEXT, resId);
    }

    private void showError(String message) {
        OptionDialog.showErrorMessage(getSupportFragmentManager(), OptionDialog.NO_TEXT, message);
    }

    /**
     * The user is parked as the target of a retained fragment, so it survives configuration
     * changes until changePassword takes it back.
     */
    private void showResetPasswordFragment(NovoUser user) {
        RetainerFragment retainer = RetainerFragment.findOrCreate("CACHED_USER", this.getSupportFragmentManager());
        retainer.setTarget(user);
        PasswordResetFragment passwordReset = new PasswordResetFragment();
        FragmentTransaction txn = getSupportFragmentManager().beginTransaction();
        txn.replace(android.R.id.content, passwordReset, "RESET_PWD").commit();
    }

    public void dismissAndFinish() {
        clearRetainedProgress();
        finish();
    }

    public String getAppId() {
        return appId;
    }

    public NovoSessionOptions getSessionOptions() {
        return sessionOptions;
    }

    public String getRememberMe() {
        return rememberMe;
    }

    /**
     * Handles input from the forgot-password dialog: empty input is ignored, and a value that
     * fails the email pattern is reported without starting a task.
     */
    @Override
    public void onTextEntered(String value) {
        if (StringUtils.isNullOrEmpty(value)) {
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
            showError(getResources().getString(Strings.invalid_email, value));
            return;
        }

        NovoTask task;
        if (sessionOptions.useApiPasswordReset()) {
            task = NovoUser.createRequestAPIPasswordResetTask(value, sessionOptions.getDomain());
        } else {
            // When cross-domain login is allowed, no domain is passed; otherwise the configured
            // one is.
            String domain = sessionOptions.isCrossDomainAllowed() ? null : sessionOptions.getDomain();
            task = NovoUser.createRequestPasswordResetTask(value, domain);
        }
        task.setExtraData(value);
        setRetainedProgress(Strings.processing);
        getTaskManager().startTask(task, 6);
    }

    /**
     * Does nothing when no domain is configured; otherwise shows progress and starts request 4.
     */
    public void requestSubscriber() {
        String domain = sessionOptions.getDomain();
        if (!StringUtils.isNullOrEmpty(domain)) {
            setRetainedProgress(Strings.logging_in);
            getTaskManager().startTask(NovoSubscription.createSubscriberTask(domain), 4);
        }
    }

    public void showForgotPasswordDialog() {
        TextInputDialog dialog = new TextInputDialog();
        dialog.setListener(this);
        dialog.show(this.getSupportFragmentManager(), "FORGOT_PWD");
    }

    /**
     * Request 1; the credentials go along as extra data for caching and for the API-login
     * fallback.
     */
    public void startLogin(String un, String pwd) {
        String domain = sessionOptions.isCrossDomainAllowed() ? null : sessionOptions.getDomain();
        NovoTask task = NovoUser.createLoginTask(un, pwd, domain);
        task.setExtraData(new LoginCredentials(un, pwd));
        setRetainedProgress(Strings.logging_in);
        getTaskManager().startTask(task, 1);
    }

    /**
     * Expects showResetPasswordFragment to have stored the user. The retainer target is cleared
     * and the login fragment replaces the reset screen while request 5 runs.
     */
    public void changePassword(String newPassword) {
        RetainerFragment retainer = RetainerFragment.findOrCreate("CACHED_USER", getSupportFragmentManager());
        NovoUser user = (NovoUser) retainer.getTarget();
        retainer.setTarget(null);
        user.setPasswordResetRequired(false);
        this.showLoginFragment(true);

        ResetPwdRequest data = new ResetPwdRequest();
        data.userId = user.getUserId();
        data.newPassword = newPassword;

        ObjectRequest post = ObjectRequest.POST("/changePassword", Void.class).setRequestObject(data);

        NovoTask task = new NovoRestTask<Void>(new PlatformCall<Void>(post));
        task.setExtraData(user);
        setRetainedProgress(Strings.processing);
        getTaskManager().startTask(task, 5);
    }

    /**
     * With no sign-up URL configured, SignUpFragment is pushed onto the back stack so
     * returnToLogin's popBackStack returns to login; otherwise the URL opens through an
     * ACTION_VIEW intent.
     */
    public void openSignUp() {
        String signupUrl = sessionOptions.getSignUpUrl();
        if (StringUtils.isNullOrEmpty(signupUrl)) {
            SignUpFragment signup = new SignUpFragment();
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, signup, "SIGNUP").addToBackStack(null).commit();
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(signupUrl)));
        }
    }

    public void returnToLogin() {
        getSupportFragmentManager().popBackStack();
    }

    public void showNoDomainError() {
        showErrorResource(Strings.signup_error);
    }

    /**
     * Back goes to the default handling only while the sign-up fragment is present; on the login
     * and reset screens it is swallowed.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().findFragmentByTag("SIGNUP") != null) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launch = getIntent();
        appId = launch.getStringExtra("com.welviro.sdk.APPID");
        sessionOptions = launch.getParcelableExtra("com.welviro.sdk.SESSION_OPTS");
        rememberMe = launch.getStringExtra("com.welviro.sdk.REM_ME");
        completion = launch.getParcelableExtra("com.welviro.sdk.LOGIN_COMPLETION");
        initError = launch.getStringExtra("com.welviro.sdk.INIT_ERR");

        // The login fragment is added only on first creation; after recreation the FragmentManager
        // restores the fragment that was showing.
        if (savedInstanceState == null) {
            showLoginFragment(false);
        }
        // Registering on every creation routes results that finished while the activity was being
        // recreated to the new instance.
        getTaskManager().initManagerCallbacks(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared after display so later resumes of this instance do not show it again.
        if (!StringUtils.isNullOrEmpty(initError)) {
            OptionDialog.showErrorMessage(getSupportFragmentManager(), OptionDialog.NO_TEXT, initError);
            initError = null;
        }
    }

    @Override
    public void onTaskFinished(int requestId, NovoTaskResult result) {
        // Ids 1 to 6 are the request ids this activity starts; other ids are ignored.
        switch (requestId) {
            case 1:
                handleLoginResult(result);
                break;
            case 2:
                handleApiLoginResult(result);
                break;
            case 3:
                handleUserFetchResult(result);
                break;
            case 4:
                handleSubscriberResult(result);
                break;
            case 5:
                handlePasswordChangeResult(result);
                break;
            case 6:
                handleResetRequestResult(result);
                break;
        }
    }
}
