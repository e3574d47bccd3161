package app.navigation;

import android.support.annotation.ColorRes;
import android.support.annotation.IdRes;

import com.welviro.oetouch.ui.ApplicationPage;

/**
 * A configuration object for the {@link NavigationManager} describing a page option: its menu and page ids, the page
 * class to instantiate and push into the container, and its display attributes.
 */
public class PageConfig {
    /**
     * Fields are set through chained setters; unset ints stay 0 and unset booleans stay false.
     */
    private int titleId;
    private int menuId;
    @IdRes
    private int transitionId;
    private int animationId;

    private PageId pageId;

    private boolean requiresLogin;
    private boolean addToBackStack;
    private boolean clearBackStack;

    @ColorRes
    private int colorId;

    private Class<? extends ApplicationPage> pageClass;

    /**
     * Returns animationId, which setTransitionId sets, not the transitionId field.
     */
    public int getTransitionId() {
        return animationId;
    }

    @ColorRes
    public int getColorId() {
        return colorId;
    }

    /**
     * Returns the transitionId field, which setContainerId fills; DrawerController passes this
     * value to setCheckedItem as the menu item id.
     */
    @IdRes
    public int getContainerId() {
        return transitionId;
    }

    public Class<? extends ApplicationPage> getPageClass() { return pageClass; }
    public PageId           getPageId()          { return pageId;          }
    public int              getMenuId()          { return menuId;          }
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

    /**
     * Stores into animationId; getTransitionId reads the same field.
     */
    public PageConfig setTransitionId(int animationId) {
        this.animationId = animationId;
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

    /**
     * Stores into the field named transitionId; getContainerId reads it back.
     */
    public PageConfig setContainerId(@IdRes int containerId) {
        this.transitionId = containerId;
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

    public PageConfig setMenuId (int menuId){
        this.menuId = menuId;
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
