package app.restricted;

import android.support.annotation.RestrictTo;

/**
 * Declares no members; it only carries the restriction annotation.
 */
@RestrictTo
public interface Restricted {

}
