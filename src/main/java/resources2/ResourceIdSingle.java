/*
 * Copies the pageRoot view id from R into the static field id when the class is initialised.
 */
package resources2;

import com.welviro.oetouch.R;

public final class ResourceIdSingle {

    public static final int id;

    static {
        // Because it is assigned here rather than at its declaration, id is not a compile-time
        // constant and cannot be used as a switch case label.
        id = R.id.pageRoot;
    }
}
