/*
 * Holds one integer string resource id as a compile-time constant.
 */
package app.fcm;

public final class StringRes {
    public final static int resId = 2131820717;
}
