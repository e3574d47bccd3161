package resources2;

import com.welviro.oetouch.R;

public final class ResourceIds {
    /**
     * Four view ids copied from R.id once, when the class loads.
     */
    public static final int firstId;
    public static final int fourthId;
    public static final int secondId;
    public static final int thirdId;

    static {
        firstId = R.id.navigationBarModal;
        secondId = R.id.noCurrentOrder;
        thirdId = R.id.userInputDialog;
        fourthId = R.id.userInputPhone;
    }
}
