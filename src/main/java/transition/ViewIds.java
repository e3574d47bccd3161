/*
 * Holds three fixed integer view id constants and declares no methods.
 */
package transition;

public final class ViewIds {

    public static final int VIEW_ID_FIRST = 2131296648;
    public static final int VIEW_ID_SECOND = 2131296748;
    public static final int VIEW_ID_THIRD = 2131296749;
}
