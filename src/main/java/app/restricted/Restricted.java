/*
 * Empty marker interface, restricted to use inside its library group.
 */
package app.restricted;

import android.support.annotation.RestrictTo;

import static android.support.annotation.RestrictTo.Scope.LIBRARY_GROUP;

@RestrictTo(LIBRARY_GROUP)
public interface Restricted {

}
