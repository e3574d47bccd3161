/*
 * Holds a single compile-time int constant, value, for other code to reference.
 */
package app.resourceids;

public final class DimenIds {
    public static final int value = 2131165259;
}
