/*
 * Holds a fixed, public array of two integer identifiers.
 */
package app.ids2;

public final class Attrs {
    public static final int[] attrs = {
            2130969047,
            2130969055,
    };
}
