/*
 * Re-exports two drawable resource ids as constants, so other packages can reach them through one
 * class.
 */
package res;

import com.welviro.sdk.R;

/**
 * The SDK's drawables.
 */
public final class Drawables {
    public static final int loading_image = R.drawable.loading_image;
    public static final int status_default = R.drawable.status_default;

    private Drawables() {
    }
}
