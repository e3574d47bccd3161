/*
 * Holds a single compile-time int constant, value, for other code to reference.
 */
package app.resourceids;

public final class StyleIds {
    public static final int value = 2131886281;
}
