package app.navigation;

import android.support.annotation.IdRes;
import android.support.annotation.MenuRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Menu;

import java.util.List;

/**
 * Provides the menu resource id for the sidebar/navigation drawer and the mappings of menu and page ids onto their
 * page configurations.
 */
public interface PageRegistry {
    /**
     * Returns null when no page maps to the menu item; DrawerController then does not handle the
     * selection.
     */
    @Nullable PageConfig findPageByMenuId(@IdRes int menuId);
    @Nullable PageConfig findPageById(PageId pageId);
    @MenuRes int getMenuResId();
    @NonNull List<PageConfig> getAllPages();

    /**
     * Called after the menu resource from getMenuResId is inflated into the cleared menu.
     */
    void populateMenu(Menu menu);
}
