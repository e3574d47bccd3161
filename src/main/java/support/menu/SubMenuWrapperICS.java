/*
 * Presents an ExtendedSubMenu as a platform SubMenu by reusing the menu wrapper base and
 * forwarding header and icon calls to the wrapped submenu. Setters return this wrapper rather than
 * whatever the delegate returns, so chained calls stay on the platform-facing object.
 */
package support.menu;

import static android.support.annotation.RestrictTo.Scope.LIBRARY_GROUP;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.RestrictTo;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import app.menu.ExtendedSubMenu;

/**
 * Wrapped menu item implementation for submenu.
 */
@RestrictTo(LIBRARY_GROUP)
class SubMenuWrapperICS extends MenuWrapperBase implements SubMenu {

    SubMenuWrapperICS(Context context, ExtendedSubMenu subMenu) {
        super(context, subMenu);
    }

    /**
     * The cast relies on the constructor having passed an ExtendedSubMenu to the base as the
     * wrapped object.
     */
    public ExtendedSubMenu getWrappedSubMenu() {
        return (ExtendedSubMenu) wrapped;
    }

    @Override
    public SubMenu setHeaderTitle(int i) {
        getWrappedSubMenu().setHeaderTitle(i);
        // Returning this instead of the delegate's result keeps callers holding the wrapper, not
        // the extended submenu.
        return this;
    }

    @Override
    public SubMenu setHeaderTitle(CharSequence charsequence) {
        getWrappedSubMenu().setHeaderTitle(charsequence);
        return this;
    }

    @Override
    public SubMenu setHeaderIcon(int i) {
        getWrappedSubMenu().setHeaderIcon(i);
        return this;
    }

    @Override
    public SubMenu setHeaderIcon(Drawable drawable) {
        getWrappedSubMenu().setHeaderIcon(drawable);
        return this;
    }

    @Override
    public SubMenu setHeaderView(View view) {
        getWrappedSubMenu().setHeaderView(view);
        return this;
    }

    @Override
    public void clearHeader() {
        // Returns nothing, so there is no chaining result to redirect.
        getWrappedSubMenu().clearHeader();
    }

    @Override
    public SubMenu setIcon(int i) {
        getWrappedSubMenu().setIcon(i);
        return this;
    }

    @Override
    public SubMenu setIcon(Drawable drawable) {
        getWrappedSubMenu().setIcon(drawable);
        return this;
    }

    @Override
    public MenuItem getItem() {
        // The submenu's own item is wrapped through the base wrapMenuItem, so callers receive a
        // platform MenuItem rather than the extended item.
        return wrapMenuItem(getWrappedSubMenu().getItem());
    }
}
