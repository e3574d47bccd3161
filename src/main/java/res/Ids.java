/*
 * Exposes the view ids of the SDK's layouts as constants, so code outside the resource package
 * looks them up here.
 */
package res;

import com.welviro.sdk.R;

/**
 * The view ids of the SDK's layouts.
 */
public final class Ids {
    public static final int company = R.id.company;
    public static final int confirm_password = R.id.confirm_password;
    public static final int email = R.id.email;
    /**
     * The constant is camel case, but it points at R.id.fingerprint_message.
     */
    public static final int fingerprintMessage = R.id.fingerprint_message;
    public static final int forgot_password_button = R.id.forgot_password_button;
    public static final int guest_button = R.id.guest_button;
    /**
     * Named imageView, but bound to R.id.status_image.
     */
    public static final int imageView = R.id.status_image;
    public static final int input = R.id.input;
    public static final int login_button = R.id.login_button;
    public static final int logo = R.id.logo;
    public static final int name = R.id.name;
    public static final int new_password = R.id.new_password;
    public static final int password = R.id.password;
    public static final int phone = R.id.phone;
    public static final int reset_button = R.id.reset_button;
    public static final int sign_up_button = R.id.sign_up_button;
    public static final int sign_up_prompt = R.id.sign_up_prompt;
    /**
     * An id separate from sign_up_button; both are defined in R.
     */
    public static final int signup_button = R.id.signup_button;
    public static final int username = R.id.username;

    private Ids() {
    }
}
