/*
 * Shows the login form styled from the session options, validates entered or cached credentials
 * and passes them to LoginActivity.startLogin. When the fragment starts, it offers a fingerprint
 * dialog at most once per screen. The saved instance state carries that choice across recreation.
 * When the dialog is dismissed, the fragment logs in with the cached decrypted credentials. All
 * buttons are routed through onClick by view id.
 */
package login;

import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog.FingerprintDialogFragment;
import app.fingerprint.FingerprintHelper;

import com.welviro.sdk.NovoSessionOptions;
import com.welviro.sdk.security.SecureCredentials;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.StringUtils;

import res.Ids;
import res.Layouts;
import res.Strings;

public class LoginFragment extends BaseLoginFragment
        implements View.OnClickListener, TextView.OnEditorActionListener,
        FingerprintDialogFragment.Listener {

    /**
     * Saved under "fp_shown" so a recreated fragment does not pop the fingerprint dialog again.
     */
    private boolean fingerprintShown;

    private EditText usernameField;
    private EditText passwordField;

    private void onGuestLogin() {
        if (loginActivity != null) loginActivity.requestSubscriber();
    }

    private void onForgotPassword() {
        if (loginActivity != null) loginActivity.showForgotPasswordDialog();
    }

    /**
     * When cachedCredentials is true, the pair comes from the credential cache. If the cache is
     * empty, both values stay null, so the username check below shows the error. Username is
     * checked before password, and only the first failure is reported.
     */
    private void attemptLogin(boolean cachedCredentials) {
        String username;
        String password;
        if (cachedCredentials) {
            Pair<String, String> p = null;
            SecureCredentials creds = SecureCredentials.getCachedCredentials();
            if (creds != null) {
                p = creds.getDecryptedCredentials();
                username = p.first;
                password = p.second;
            }
            else {
                username = null;
                password = null; // show error below
            }
        }
        else {
            username = usernameField.getText().toString();
            password = passwordField.getText().toString();
        }

        if (StringUtils.isNullOrEmpty(username)) {
            showError(Strings.username_required);
            // Focus moves to the field even in the cached path, where the user never typed
            // anything.
            usernameField.requestFocus();
        }
        else if (StringUtils.isNullOrEmpty(password)) {
            showError(Strings.password_required);
            passwordField.requestFocus();
        }
        else if (loginActivity != null) {
            loginActivity.startLogin(username, password);
        }
    }

    private void onSignUp() {
        if (loginActivity != null) loginActivity.openSignUp();
    }

    private void showError(int message) {
        OptionDialog.showErrorMessage(getFragmentManager(), -1, message);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == Ids.login_button) {
            attemptLogin(false);
        } else if (id == Ids.sign_up_button) {
            onSignUp();
        } else if (id == Ids.forgot_password_button) {
            onForgotPassword();
        } else if (id == Ids.guest_button) {
            onGuestLogin();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Layouts.login_fragment, container, false);

        if (savedInstanceState != null) {
            // Restores the flag before onStart reads it.
            fingerprintShown = savedInstanceState.getBoolean("fp_shown");
        }

        NovoSessionOptions options = getSessionOptions();
        final String rememberMe = getPrefilledUsername();

        applyBackgroundColor(view, options.getLoginPageColor());

        ImageView logo = (ImageView) view.findViewById(Ids.logo);
        int logoId = options.getLogoResourceId();
        if (logoId != 0) logo.setImageResource(logoId);

        usernameField = (EditText) view.findViewById(Ids.username);
        // Pre-fills the remembered username, which may be null.
        usernameField.setText(rememberMe);

        passwordField = (EditText) view.findViewById(Ids.password);
        passwordField.setOnEditorActionListener(this);

        setupButton(view, Ids.login_button, options.getLoginButtonColor(), 0, this);
        setupButton(view, Ids.sign_up_button, options.getLoginSignUpBtnColor(), 0, this);
        // The forgot-password button gets a text colour instead of a background colour, unlike the
        // other three buttons.
        setupButton(view, Ids.forgot_password_button, 0, options.getLoginForgotPwdBtnColor(), this);
        setupButton(view, Ids.guest_button, options.getLoginGuestBtnColor(), 0, this);

        styleTextView(view, Ids.sign_up_prompt, options.getLoginSignUpPromptColor());

        final Button guestButton = (Button) view.findViewById(Ids.guest_button);
        // The guest button is only made visible here. When anonymous use is not allowed, it keeps
        // the visibility given by the layout.
        if (options.isAnonymousAllowed()) {
            guestButton.setVisibility(View.VISIBLE);
            guestButton.setOnClickListener(this);
        }

        if (!options.isSignUpAllowed()) {
            view.findViewById(Ids.sign_up_prompt).setVisibility(View.GONE);
            view.findViewById(Ids.sign_up_button).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // A null keyEvent means a soft keyboard action. The ACTION_DOWN check makes a hardware
        // Enter submit once instead of on both down and up.
        if (textView.getId() == Ids.password
                && (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
            attemptLogin(false);
            return true;
        }

        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("fp_shown", fingerprintShown);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!fingerprintShown && FingerprintHelper.isFingerprintReady(getContext())) {
            // Set before showing, so a later onStart, for example after returning from the
            // background, skips the dialog.
            fingerprintShown = true;
            FingerprintDialogFragment.show(getFragmentManager(), this);
        }
    }

    @Override
    public void onFingerprintDismissed() {
        // Dismissal always triggers a login attempt with the cached credentials.
        attemptLogin(true);
    }
}
