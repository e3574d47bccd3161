/*
 * Holds one integer resource id as a compile-time constant.
 */
package app.res;

public final class NotificationIconRes {
    public static final int iconId = 2131230814;
}
