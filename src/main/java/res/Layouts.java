/*
 * Gives the SDK's layout resource ids as constants for inflating its screens and dialogs.
 */
package res;

import com.welviro.sdk.R;

/**
 * The SDK's layouts.
 */
public final class Layouts {
    /**
     * Camel-case name for R.layout.fingerprint_dialog.
     */
    public static final int fingerprintDialog = R.layout.fingerprint_dialog;
    public static final int fragment_signup = R.layout.fragment_signup;
    public static final int login_fragment = R.layout.login_fragment;
    public static final int password_reset_fragment = R.layout.password_reset_fragment;
    public static final int text_input = R.layout.text_input;

    private Layouts() {
    }
}
