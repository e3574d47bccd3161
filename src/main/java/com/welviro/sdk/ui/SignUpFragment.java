/*
 * Collects name, company, email and an optional phone number for an access request and validates
 * them. It then posts them, with the app id, the configured domain and the package name, to
 * /requestAccess as a NovoRestTask under request 1 of the fragment's TaskManager. onTaskFinished
 * routes the result: success shows a message whose OK returns to the login screen through
 * loginActivity, and failure shows an error message.
 */
package com.welviro.sdk.ui;

import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.welviro.sdk.NovoSessionOptions;
import com.welviro.sdk.rest.NovoRestTask;
import com.welviro.sdk.rest.ObjectRequest;
import com.welviro.sdk.rest.PlatformCall;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.JsonModel;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIUtils;

import login.BaseLoginFragment;
import res.Ids;
import res.Layouts;
import res.Strings;

public class SignUpFragment extends BaseLoginFragment implements View.OnClickListener, OptionDialog.OptionSelectedListener, TaskManager.TaskManagerCallbacks {

    /**
     * JSON body for /requestAccess; onClick fills every field, and appId is null when no
     * loginActivity is set.
     */
    @JsonModel
    public static class SignupRequest {

        public String appId;
        public String bundleId;
        public String company;
        public String domain;
        public String email;
        public String name;
        public String phone;
    }

    private EditText nameField;
    private EditText companyField;
    private EditText emailField;
    private EditText phoneField;

    private void showProgress() {
        setRetainedProgress(Strings.processing);
    }

    /**
     * Dialogs report back to onOptionSelected; the tag identifies which dialog closed, and null
     * marks dialogs that need no follow-up.
     */
    private void showOptionMessage(int messageId, String tag) {
        OptionDialog.showOptionDialog(getFragmentManager(), OptionDialog.NO_TEXT, messageId, OptionDialog.OptionKind.OK, OptionDialog.OptionKind.NO_OPTION, tag)
                .setOnOptionSelectedListener(this);
    }

    /**
     * The progress is cleared on either outcome; only the success dialog carries a tag, so only it
     * leads back to login.
     */
    public void handleSignupResult(NovoTaskResult result) {
        clearRetainedProgress();
        if (result.succeeded()) {
            showOptionMessage(Strings.signup_success, "signup_success");
        } else {
            showOptionMessage(Strings.signup_error, null);
        }
    }

    @Override
    public void onOptionSelected(OptionDialog dialog, String tag, OptionDialog.OptionKind kind) {
        // Any option chosen on the success dialog returns to login; untagged dialogs lead nowhere.
        if ("signup_success".equals(tag)) {
            if (this.loginActivity != null) {
                this.loginActivity.returnToLogin();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Registers once the activity exists, so results that finished while the fragment was
        // being recreated are delivered to this instance.
        super.onActivityCreated(savedInstanceState);
        // Assign callbacks for TaskManager
        getTaskManager().initManagerCallbacks(this);
    }

    @Override
    public void onClick(View v) {
        // If we don't have a domain set, complain and return
        String domain = getSessionOptions().getDomain();
        // Only a null domain is rejected here; an empty one goes into the request.
        if (domain == null) {
            if (this.loginActivity != null) {
                this.loginActivity.showNoDomainError();
            }
            return;
        }

        SignupRequest request = new SignupRequest();
        request.appId = this.loginActivity != null ? this.loginActivity.getAppId() : null;
        request.domain = domain;
        request.name = nameField.getText().toString();
        request.company = companyField.getText().toString();
        request.email = emailField.getText().toString();
        request.phone = phoneField.getText().toString();
        // bundleId is the host app's package name.
        request.bundleId = getActivity().getPackageName();
        // Make sure all required data is supplied
        if (StringUtils.isNullOrEmpty(request.name)) {
            showOptionMessage(Strings.name_required, null);
            nameField.requestFocus();
            return;
        }
        if (StringUtils.isNullOrEmpty(request.company)) {
            showOptionMessage(Strings.company_required, null);
            companyField.requestFocus();
            return;
        }
        if (StringUtils.isNullOrEmpty(request.email)) {
            showOptionMessage(Strings.email_required, null);
            emailField.requestFocus();
            return;
        }
        // Phone is optional unless the session options require additional sign-up info
        if (getSessionOptions().isSignUpAddlRequired() && StringUtils.isNullOrEmpty(request.phone)) {
            showOptionMessage(Strings.phone_required, null);
            phoneField.requestFocus();
            return;
        }
        // Phone has to be valid if present
        if (!StringUtils.isNullOrEmpty(request.phone)) {
            // The text is checked as shown, including any formatting added by the watcher, against
            // the platform phone pattern.
            if (!Patterns.PHONE.matcher(request.phone).matches()) {
                showOptionMessage(Strings.invalid_phone, null);
                phoneField.requestFocus();
                return;
            }
        }

        // Hide the keyboard if it's still up
        UIUtils.hideKeyboard(this);
        // Show the progress dialog
        showProgress();

        // Void response type: only success or failure comes back through the task result.
        ObjectRequest post = ObjectRequest.POST("/requestAccess", Void.class).setRequestObject(request);
        NovoRestTask<Void> task = new NovoRestTask<Void>(new PlatformCall<Void>(post));
        // The progress shown above stays until handleSignupResult clears it.
        getTaskManager().startTask(task, 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(Layouts.fragment_signup, container, false);
        NovoSessionOptions opts = getSessionOptions();

        // Colors, logo and button styling come from the session options.
        applyBackgroundColor(ret, opts.getSignupPageColor());

        int logoId = opts.getLogoResourceId();
        ImageView logo = (ImageView) ret.findViewById(Ids.logo);
        // A logo id of 0 keeps the image defined in the layout.
        if (logoId != 0) {
            logo.setImageResource(logoId);
        }

        nameField = (EditText) ret.findViewById(Ids.name);
        companyField = (EditText) ret.findViewById(Ids.company);
        emailField = (EditText) ret.findViewById(Ids.email);
        phoneField = (EditText) ret.findViewById(Ids.phone);
        // Formats the number while it is typed, so the validated and submitted text includes that
        // formatting.
        phoneField.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        setupButton(ret, Ids.signup_button, opts.getSignupButtonColor(), 0, this);

        return ret;
    }

    @Override
    public void onTaskFinished(int requestId, NovoTaskResult result) {
        // Only request 1 is handled; other ids are ignored.
        switch (requestId) {
            case 1:
                handleSignupResult(result);
                break;
        }
    }
}
