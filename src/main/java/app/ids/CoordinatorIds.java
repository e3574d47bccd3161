package app.ids;

/**
 * Resource id constant.
 */
public final class CoordinatorIds {


    /**
     * This is a compile-time constant, so callers inline the value and must be recompiled if it
     * changes.
     */
    public static final int coordinatorId = 2130968616;
}
