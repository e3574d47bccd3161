/*
 * Holds the toolbar settings a page fills in and the host reads back. Fields left unset stay at 0,
 * false or null, and each getter treats that as no preference. The two setTitle overloads clear
 * each other, so the last call wins. Search extras are built on demand through the
 * MenuBundleProvider.
 */
package toolbar;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.MenuRes;
import android.support.annotation.StringRes;

import menu.ActionMenuConfig;
import menu.MenuBundleProvider;

/**
 * What a page wants its host's toolbar to show: title, action menu, the up button and its icon,
 * and the kind of search the toolbar offers. ApplicationPage makes a new one each time the page
 * configures its toolbar.
 */
public class ToolbarConfig
{
    @StringRes
    private int titleId;
    private String title;
    @MenuRes
    private int menu;
    private boolean homeAsUpEnabled;
    @DrawableRes
    private int homeIcon;
    private ActionMenuConfig.MenuKind menuKind;
    /**
     * Stays null until setMenuBundle supplies one.
     */
    private MenuBundleProvider menuBundleProvider;

    public void setTitle(@StringRes int titleId)
    {
        this.titleId = titleId;
        // Clearing the string lets the resource id take effect, because getTitle checks the string
        // first.
        this.title = null;
    }

    public void setTitle(String title)
    {
        this.title = title;
        // Zero marks no resource. For example, setTitle(R.string.orders) followed by
        // setTitle("Stock") leaves title "Stock" and titleId 0.
        this.titleId = 0;
    }

    /**
     * Null when the page set no title, so the host keeps its own.
     */
    public CharSequence getTitle(Context context)
    {
        if (title != null)
            return title;
        // A string title wins. Otherwise a non-zero id is resolved through the context, and with
        // neither set the result is null.
        return titleId != 0 ? context.getText(titleId) : null;
    }

    /**
     * 0 means no action menu of the page's own.
     */
    public void setMenu(@MenuRes int menu)
    {
        this.menu = menu;
    }

    @MenuRes
    public int getMenu()
    {
        return menu;
    }

    /**
     * True shows an up button that leaves the page instead of the drawer toggle.
     */
    public void setHomeAsUpEnabled(boolean homeAsUpEnabled)
    {
        this.homeAsUpEnabled = homeAsUpEnabled;
    }

    public boolean isHomeAsUpEnabled()
    {
        return homeAsUpEnabled;
    }

    /**
     * 0 keeps the standard up arrow.
     */
    public void setHomeIcon(@DrawableRes int homeIcon)
    {
        this.homeIcon = homeIcon;
    }

    @DrawableRes
    public int getHomeIcon()
    {
        return homeIcon;
    }

    /**
     * A null kind shows no search box.
     */
    public void setMenuKind(ActionMenuConfig.MenuKind menuKind)
    {
        this.menuKind = menuKind;
    }

    public ActionMenuConfig.MenuKind getMenuKind()
    {
        return menuKind;
    }

    public void setMenuBundle(ActionMenuConfig.MenuKind menuKind, MenuBundleProvider provider)
    {
        // Also sets the kind, overwriting any earlier setMenuKind. A null provider makes
        // getMenuBundle return null.
        this.menuKind = menuKind;
        this.menuBundleProvider = provider;
    }

    /**
     * The provider is asked on each call, so the extras follow the page's current state.
     */
    public Bundle getMenuBundle()
    {
        return menuBundleProvider != null ? menuBundleProvider.provide() : null;
    }
}
