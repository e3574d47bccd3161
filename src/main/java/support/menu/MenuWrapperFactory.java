package support.menu;

import static android.support.annotation.RestrictTo.Scope.LIBRARY_GROUP;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RestrictTo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import app.menu.ExtendedMenu;
import app.menu.ExtendedMenuItem;
import app.menu.ExtendedSubMenu;

/**
 * <p>
 * Factory class used to create {@link Menu}, {@link SubMenu} and {@link MenuItem} wrappers.
 * The {@link MenuItem} wrapper is chosen based on the current API level.
 *
 * </p>
 */
@RestrictTo(LIBRARY_GROUP)
public final class MenuWrapperFactory {

    public static Menu createMenu(Context context, ExtendedMenu delegate) {
        return new MenuWrapperBase(context, delegate);
    }

    public static MenuItem createMenuItem(Context context, ExtendedMenuItem delegate) {
        // ActionProvider visibility methods exist from API 16, so only those devices get the JB
        // wrapper; older ones fall back to the base wrapper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return new MenuItemWrapperJB(context, delegate);
        } else {
            return new MenuItemWrapperBase(context, delegate);
        }
    }

    public static SubMenu createSubMenu(Context context, ExtendedSubMenu delegate) {
        // Submenus use the same wrapper at every API level.
        return new SubMenuWrapperICS(context, delegate);
    }
}
