/*
 * Describes one page option as a mutable holder whose setters return this, so a registry can build
 * each entry in one chained expression. NavigationManager reads the page id, login flag and page
 * class to decide how to show the page, and DrawerController reads the menu item id to check the
 * drawer entry. Fields that are never set keep the Java defaults of 0, false or null.
 */
package app.navigation;

import android.support.annotation.ColorRes;
import android.support.annotation.IdRes;

import com.welviro.oetouch.ui.ApplicationPage;

/**
 * A configuration object for the {@link NavigationManager} describing a page option: its menu and page ids, the page
 * class to instantiate and push into the container, and its display attributes.
 */
public class PageConfig {
    private int titleId;
    private int descriptionId;
    @IdRes
    private int menuItemId;
    private int iconId;

    /**
     * navigateTo throws IllegalArgumentException for Other, sends Logout to the logout prompt, and
     * returns early when the current page's tab already equals this id.
     */
    private PageId pageId;

    /**
     * When true and the user session is offline, navigateTo opens the login screen in place of the
     * page.
     */
    private boolean requiresLogin;
    private boolean addToBackStack;
    private boolean clearBackStack;

    @ColorRes
    private int colorId;

    /**
     * showPage builds this class with newInstance, so it needs an accessible no-argument
     * constructor, and any failure is rethrown as a RuntimeException. It is not instantiated for
     * Home, which pops the whole back stack instead.
     */
    private Class<? extends ApplicationPage> pageClass;

    public int getIconId() {
        return iconId;
    }

    @ColorRes
    public int getColorId() {
        return colorId;
    }

    /**
     * DrawerController passes this value to setCheckedItem as the menu item id.
     */
    @IdRes
    public int getMenuItemId() {
        return menuItemId;
    }

    public Class<? extends ApplicationPage> getPageClass() { return pageClass; }
    public PageId           getPageId()          { return pageId;          }
    public int              getDescriptionId()   { return descriptionId;   }
    public int              getTitleId()         { return titleId;         }

    public boolean isRequiresLogin() {
        return requiresLogin;
    }

    public boolean isAddToBackStack() {
        return addToBackStack;
    }

    public boolean isClearBackStack() {
        return clearBackStack;
    }

    public PageConfig setIconId(int iconId) {
        this.iconId = iconId;
        return this;
    }

    public PageConfig setColorId(@ColorRes int colorId) {
        this.colorId = colorId;
        return this;
    }

    public PageConfig setRequiresLogin(boolean requiresLogin) {
        this.requiresLogin = requiresLogin;
        return this;
    }

    public PageConfig setMenuItemId(@IdRes int menuItemId) {
        this.menuItemId = menuItemId;
        return this;
    }

    public PageConfig setPageClass(Class<? extends ApplicationPage> clazz){
        this.pageClass = clazz;
        return this;
    }

    public PageConfig setPageId(PageId pageId) {
        this.pageId = pageId;
        return this;
    }

    public PageConfig setDescriptionId (int descriptionId){
        this.descriptionId = descriptionId;
        return this;
    }

    public PageConfig setTitleId(int titleId) {
        this.titleId = titleId;
        return this;
    }

    public PageConfig setAddToBackStack(boolean addToBackStack) {
        this.addToBackStack = addToBackStack;
        return this;
    }

    public PageConfig setClearBackStack(boolean clearBackStack) {
        this.clearBackStack = clearBackStack;
        return this;
    }

}
