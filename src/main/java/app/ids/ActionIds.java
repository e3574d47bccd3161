/*
 * Holds three int constants with consecutive values, each one above the last.
 */
package app.ids;

/**
 * Resource id constants.
 */
public final class ActionIds {


    public static final int firstId = 2131296719;


    public static final int secondId = 2131296720;


    public static final int thirdId = 2131296721;
}
