/*
 * Holds four compile-time int constants whose values are consecutive, each one greater than the
 * last.
 */
package app.resourceids;

public final class ColorIds {
    public static final int firstId = 2131099697;
    
    public static final int secondId = 2131099698;
    
    public static final int thirdId = 2131099699;
    
    public static final int fourthId = 2131099700;
}
