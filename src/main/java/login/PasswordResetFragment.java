/*
 * Collects a new password twice and passes it to LoginActivity.changePassword once it is
 * non-empty, at least 8 characters long and matches the confirmation. Failures are shown in an
 * error dialog and focus moves to the offending field. The reset button and the editor action on
 * the confirm field both submit.
 */
package login;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welviro.sdk.NovoSessionOptions;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.StringUtils;

import res.Ids;
import res.Layouts;
import res.Strings;

public class PasswordResetFragment extends BaseLoginFragment
        implements View.OnClickListener, TextView.OnEditorActionListener {

    private EditText newPasswordField;
    private EditText confirmPasswordField;

    /**
     * Checks run in order: empty, too short, mismatch. For example, "abc12345" with confirmation
     * "abc1234" passes the length check and fails the match, so focus moves to the confirm field.
     */
    private void submitReset() {
        String newPassword = newPasswordField.getText().toString();
        String confirmPassword = confirmPasswordField.getText().toString();

        if (StringUtils.isNullOrEmpty(newPassword)) {
            showErrorDialog(Strings.password_required);
            newPasswordField.requestFocus();
        }
        else if (newPassword.length() < 8) {
            // The 8 is passed as a format argument so the message shows the same limit the check
            // uses.
            showErrorMessage(getResources().getString(Strings.password_too_short, 8));
            newPasswordField.requestFocus();
        }
        else if (!newPassword.equals(confirmPassword)) {
            showErrorDialog(Strings.passwords_do_not_match);
            confirmPasswordField.requestFocus();
        }
        else if (loginActivity != null) {
            loginActivity.changePassword(newPassword);
        }
    }

    private void showErrorDialog(int message) {
        OptionDialog.showErrorMessage(getFragmentManager(),
                -1, message);
    }

    private void showErrorMessage(String message) {
        OptionDialog.showErrorMessage(getFragmentManager(), -1, message);
    }

    /**
     * Only the reset button registers this listener, so any click submits.
     */
    @Override
    public void onClick(View view) {
        submitReset();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Layouts.password_reset_fragment, container, false);
        final NovoSessionOptions options = getSessionOptions();

        applyBackgroundColor(view, options.getPwdResetPageColor());

        ImageView logo = (ImageView) view.findViewById(Ids.logo);
        int logoId = options.getLogoResourceId();
        if (logoId != 0) logo.setImageResource(logoId);

        newPasswordField = (EditText) view.findViewById(Ids.new_password);
        confirmPasswordField = (EditText) view.findViewById(Ids.confirm_password);
        confirmPasswordField.setOnEditorActionListener(this);

        setupButton(view, Ids.reset_button, options.getPwdResetBtnColor(), 0, this);

        return view;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action on the confirm field submits, whatever the action id or key event.
        if (v.getId() == Ids.confirm_password) {
            submitReset();
            return true;
        }

        return false;
    }
}
