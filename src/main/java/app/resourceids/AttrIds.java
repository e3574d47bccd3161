/*
 * Holds a single compile-time int constant, value, for other code to reference.
 */
package app.resourceids;

public final class AttrIds {
    public static final int value = 2130968673;
}
