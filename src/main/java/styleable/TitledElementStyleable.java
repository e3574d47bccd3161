/*
 * Exposes the TitledElement attribute array, imported from the app's R instead of the SDK's.
 */
package styleable;

import com.inlinelectric.oetouch.R;

/**
 * The attributes of TitledButton and TitledEditText: index 0 is the title colour, index 1 the
 * title text.
 */
public final class TitledElementStyleable {
    public static final int[] attrs = R.styleable.TitledElement;

    private TitledElementStyleable() {
    }
}
