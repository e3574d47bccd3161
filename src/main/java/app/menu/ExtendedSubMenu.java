package app.menu;

import android.support.annotation.RestrictTo;
import android.view.SubMenu;

/**
 * Submenu that is also an ExtendedMenu.
 */
@RestrictTo
public interface ExtendedSubMenu extends ExtendedMenu, SubMenu {
}
