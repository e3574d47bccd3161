/*
 * Collects the SDK's string resource ids as constants. Most point at the SDK's own strings, and a
 * few point at framework strings from android.R.string.
 */
package res;

import com.welviro.sdk.R;

/**
 * The SDK's string resources.
 */
public final class Strings {
    /**
     * cancel and dialogNegative resolve to the same framework string, so either name gives the
     * same text.
     */
    public static final int cancel = android.R.string.cancel;
    public static final int company_required = R.string.company_required;
    public static final int confirm_discard_changes = R.string.confirm_discard_changes;
    public static final int continue_label = R.string.continue_label;
    public static final int dialogNegative = android.R.string.cancel;
    /**
     * Whatever uses dialogPositive as its button label shows the fingerprint_use_password text.
     */
    public static final int dialogPositive = R.string.fingerprint_use_password;
    public static final int discard_changes = R.string.discard_changes;
    public static final int email_required = R.string.email_required;
    public static final int empty_content = R.string.empty_content;
    public static final int error_token_missing = R.string.error_token_missing;
    public static final int error_token_request = R.string.error_token_request;
    /**
     * Points at R.string.fingerprint_failed; the constant is camel case where the resource uses
     * underscores.
     */
    public static final int fingerprintFailed = R.string.fingerprint_failed;
    public static final int generic_error = R.string.generic_error;
    public static final int invalid_email = R.string.invalid_email;
    public static final int invalid_phone = R.string.invalid_phone;
    public static final int keep_editing = R.string.keep_editing;
    public static final int logging_in = R.string.logging_in;
    public static final int login_failed = R.string.login_failed;
    public static final int name_required = R.string.name_required;
    /**
     * no, yes and text_input_ok take the platform's localized labels instead of SDK strings.
     */
    public static final int no = android.R.string.no;
    public static final int password_required = R.string.password_required;
    public static final int password_reset_failed = R.string.password_reset_failed;
    public static final int password_reset_sent = R.string.password_reset_sent;
    public static final int password_too_short = R.string.password_too_short;
    public static final int passwords_do_not_match = R.string.passwords_do_not_match;
    public static final int phone_required = R.string.phone_required;
    public static final int processing = R.string.processing;
    public static final int signup_error = R.string.signup_error;
    public static final int signup_success = R.string.signup_success;
    public static final int text_input_ok = android.R.string.ok;
    public static final int text_input_title = R.string.text_input_title;
    public static final int username_required = R.string.username_required;
    public static final int yes = android.R.string.yes;

    private Strings() {
    }
}
