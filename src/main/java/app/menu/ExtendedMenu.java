/*
 * Marker interface that extends Menu without adding methods, restricted to the library group.
 */
package app.menu;

import android.support.annotation.RestrictTo;
import android.view.Menu;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface ExtendedMenu extends Menu {
}
