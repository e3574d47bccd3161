/*
 * Re-exposes four view ids from R.id as static final fields, each holding the R.id value of the
 * same name.
 */
package resources2;

import com.welviro.oetouch.R;

public final class ResourceIds {
    public static final int navigationBarModal;
    public static final int userInputPhone;
    public static final int noCurrentOrder;
    public static final int userInputDialog;

    static {
        // Because these fields are assigned in a static block, they are not compile-time constants
        // and cannot be used as switch case labels.
        navigationBarModal = R.id.navigationBarModal;
        noCurrentOrder = R.id.noCurrentOrder;
        userInputDialog = R.id.userInputDialog;
        userInputPhone = R.id.userInputPhone;
    }
}
