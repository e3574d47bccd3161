/*
 * Combines ExtendedMenu and SubMenu into one type without adding methods.
 */
package app.menu;

import android.support.annotation.RestrictTo;
import android.view.SubMenu;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface ExtendedSubMenu extends ExtendedMenu, SubMenu {
}
