/*
 * Turns the items of a navigation menu into PageConfig entries and serves them as the lookup table
 * for drawer navigation. populateMenu has to run first: it clears and rebuilds the list from the
 * menu's items in order, asking createItem for each id, and hides rows that have no entry or whose
 * entry is not flagged to clear the back stack. The two find methods and getAllPages only read
 * that list, so their answers reflect the session user and offline state as they were at the last
 * populateMenu call. Each entry comes from an overridable create method, so a subclass can change
 * one entry alone.
 */
package app.navigation;

import android.support.annotation.IdRes;
import android.support.annotation.MenuRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;

import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.oetouch.model.User;
import com.welviro.oetouch.ui.BranchesFragment;
import com.welviro.oetouch.ui.CartFragment;
import com.welviro.oetouch.ui.DrillListPage;
import com.welviro.oetouch.ui.PromoListPage;
import com.welviro.oetouch.ui.QuickPadListPage;
import com.welviro.oetouch.ui.ReorderPadFragment;
import com.inlinelectric.oetouch.R;

import java.util.ArrayList;
import java.util.List;

import app.screens.AccountFragment;
import app.screens.ApprovalListFragment;
import app.screens.HelpListFragment;
import app.screens.PhotosFragment;
import app.screens.ProductGroupListFragment;
import app.screens.SettingsFragment;
import app.screens.VideoListFragment;

/**
 * <p>
 * Main navigation drawer menu for the main_navigation menu resource. Each menu item is built by
 * one of the protected create methods, which a subclass can override to provide a different
 * implementation.
 * </p>
 */
public class DrawerMenuBuilder implements PageRegistry {
    /**
     * Entries in menu order, replaced on every populateMenu call. It starts empty, so before the
     * first call each find method returns null and getAllPages returns an empty list.
     */
    private List<PageConfig> items;

    public DrawerMenuBuilder() {
        items = new ArrayList<>();
    }

    /**
     * Matches on the menu item id, which each create method sets to its own drawer_* item id.
     * Returns the first match in menu order, or null.
     */
    @Nullable
    @Override
    public PageConfig findPageByMenuId(@IdRes int menuId) {
        PageConfig result = null;
        for (PageConfig p: items) {
            if (p.getMenuItemId() == menuId) {
                result = p;
                break;
            }
        }
        return result;
    }

    /**
     * Linear search comparing page ids by reference, returning the first match in menu order or
     * null. The account and login entries share PageId.Account, so when both are in the menu this
     * returns whichever row comes first, even if that row is hidden.
     */
    @Nullable
    @Override
    public PageConfig findPageById(PageId pageId) {
        PageConfig result = null;
        for (PageConfig p : items) {
            if (p.getPageId() == pageId) {
                result = p;
                break;
            }
        }
        return result;
    }

    /**
     * Clearing first keeps repeated calls from stacking duplicate entries, and an empty menu
     * leaves the list empty. Only the menu's direct items are visited, so items inside a submenu
     * get no entry and their visibility is left untouched.
     */
    @Override
    public void populateMenu(Menu menu) {
        items.clear();
        int size = menu.size();
        for (int i = 0; i < size; i++) {
            MenuItem mi = menu.getItem(i);
            // A fresh PageConfig is built on each call, so flags that read the session user or
            // offline state are re-evaluated every time the menu is populated.
            PageConfig pc = createItem(mi.getItemId());
            if (pc != null) {
                items.add(pc);
                // A row shows when its page is one getAllPages lists (the clear-back-stack flag),
                // so the user's options and the offline state decide it.
                mi.setVisible(pc.isClearBackStack());
            } else {
                // Ids createItem does not recognise get no entry, so they are hidden and neither
                // find method can return them.
                mi.setVisible(false);
            }
        }
    }

    /**
     * Builds a new list on each call holding only entries flagged to clear the back stack, in menu
     * order, which is the same set populateMenu made visible. Example: with no session user the
     * approval and promos entries are left out, and home is always left out.
     */
    @NonNull
    @Override
    public List<PageConfig> getAllPages() {
        List<PageConfig> result = new ArrayList<>();
        for (PageConfig pc : items) {
            if (pc.isClearBackStack()) {
                result.add(pc);
            }
        }
        return result;
    }

    /**
     * Always flagged to clear the back stack, so this row is visible after every populateMenu, and
     * it is one of the entries that sets requiresLogin.
     */
    protected PageConfig createAccountItem() {
        return new PageConfig()
                .setMenuItemId(R.id.drawer_account)
                .setPageId(PageId.Account)
                .setTitleId(R.string.nav_account)
                .setDescriptionId(R.string.nav_account_desc)
                .setIconId(R.drawable.ic_account)
                .setColorId(R.color.app_primary)
                .setAddToBackStack(true)
                .setClearBackStack(true)
                .setRequiresLogin(true)
                .setPageClass(AccountFragment.class);
    }

    /**
     * Reads the session user when built: no user, or one without order approval, makes both
     * back-stack flags false, so the row is hidden and left out of getAllPages. Example: a user
     * with order approval enabled yields true for both flags and a visible row.
     */
    protected PageConfig createApprovalItem() {
        User u = UserSessionManager.getUser();
        boolean clearBackStack = u != null && u.getUseOrderApproval();
        return new PageConfig()
                .setMenuItemId(R.id.drawer_approval)
                .setPageId(PageId.Approval)
                .setTitleId(R.string.nav_approval)
                .setDescriptionId(R.string.nav_approval_desc)
                .setIconId(R.drawable.ic_order_approvals)
                .setColorId(R.color.app_primary)
                .setAddToBackStack(clearBackStack)
                .setClearBackStack(clearBackStack)
                .setPageClass(ApprovalListFragment.class);
    }

    /**
     * Fixed entry with both back-stack flags true, so its row always shows; it does not set
     * requiresLogin.
     */
    protected PageConfig createBranchesItem() {
        return new PageConfig()
                .setMenuItemId(R.id.drawer_branches)
                .setPageId(PageId.Branches)
                .setTitleId(R.string.nav_branches)
                .setDescriptionId(R.string.nav_branches_desc)
                .setIconId(R.drawable.ic_place)
                .setColorId(R.color.app_primary)
                .setAddToBackStack(true)
                .setClearBackStack(true)
                .setPageClass(BranchesFragment.class);
    }

    /**
     * Fixed entry that always shows, opening CartFragment with both back-stack flags set.
     */
    protected PageConfig createCartItem() {
        return new PageConfig()
                .setMenuItemId(R.id.drawer_cart)
                .setPageId(PageId.Cart)
                .setTitleId(R.string.nav_cart)
                .setDescriptionId(R.string.nav_cart_desc)
                .setIconId(R.drawable.ic_shopping_cart)
                .setColorId(R.color.app_primary)
                .setAddToBackStack(true)
                .setClearBackStack(true)
                .setPageClass(CartFragment.class);
    }

    /**
     * Always shows and, like the account entry, sets requiresLogin.
     */
    protected PageConfig createGroupsItem() {
        return new PageConfig()
                .setMenuItemId(R.id.drawer_groups)
                .setPageId(PageId.Groups)
                .setTitleId(R.string.nav_groups)
                .setDescriptionId(R.string.nav_groups_desc)
                .setIconId(R.drawable.ic_groups)
                .setColorId(R.color.app_primary)
                .setAddToBackStack(true)
                .setClearBackStack(true)
                .setRequiresLogin(true)
                .setPageClass(ProductGroupListFragment.class);
    }

    /**
     * Always shows; both back-stack flags are true.
     */
    protected PageConfig createHelpItem() {
        return new PageConfig()
                .setMenuItemId(R.id.drawer_help)
                .setPageId(PageId.Help)
                .setTitleId(R.string.nav_help)
                .setDescriptionId(R.string.nav_help_desc)
                .setIconId(R.drawable.ic_info)
                .setColorId(R.color.app_primary)
                .setAddToBackStack(true)
                .setClearBackStack(true)
                .setPageClass(HelpListFragment.class);
    }

    /**
     * The only entry with a hard-coded false clear-back-stack flag, so the home row is always
     * hidden and never in getAllPages, yet findPageByMenuId and findPageById still return it. It
     * sets no description and no page class.
     */
    protected PageConfig createHomeItem() {
        return new PageConfig()
                .setMenuItemId(R.id.drawer_home)
                .setPageId(PageId.Home)
                .setTitleId(R.string.nav_home)
                .setIconId(R.drawable.ic_home)
                .setColorId(R.color.app_primary)
                .setAddToBackStack(true)
                .setClearBackStack(false);
    }

    @Nullable
    protected PageConfig createItem(int id) {
        PageConfig result;
        switch (id) {
            case R.id.drawer_account:
                result = createAccountItem();
                break;
            case R.id.drawer_approval:
                result = createApprovalItem();
                break;
            case R.id.drawer_branches:
                result = createBranchesItem();
                break;
            case R.id.drawer_cart:
                result = createCartItem();
                break;
            case R.id.drawer_groups:
                result = createGroupsItem();
                break;
            case R.id.drawer_help:
                result = createHelpItem();
                break;
            case R.id.drawer_home:
                result = createHomeItem();
                break;
            case R.id.drawer_login:
                result = createLoginItem();
                break;
            case R.id.drawer_logout:
                result = createLogoutItem();
                break;
            case R.id.drawer_photos:
                result =createPhotosItem();
                break;
            case R.id.drawer_promos:
                result = createPromosItem();
                break;
            case R.id.drawer_quickpad:
                result = createQuickPadItem();
                break;
            case R.id.drawer_reorderpad:
                result = createReorderPadItem();
                break;
            case R.id.drawer_settings:
                result = createSettingsItem();
                break;
            case R.id.drawer_shop:
                result = createShopItem();
                break;
            case R.id.drawer_videos:
                result = createVideosItem();
                break;
            default:
                result = null;
        }
        return result;
    }

    /**
     * Shares PageId.Account and AccountFragment with the account item but has its own menu item
     * id. findPageByMenuId therefore tells the two apart, while findPageById does not. Listed by
     * getAllPages only while offline.
     */
    protected PageConfig createLoginItem() {
        // addToBackStack is false here, whereas the account entry with the same page id sets it
        // true.
        return new PageConfig()
                .setMenuItemId(R.id.drawer_login)
                .setPageId(PageId.Account)
                .setTitleId(R.string.nav_login)
                .setDescriptionId(R.string.nav_login_desc)
                .setIconId(R.drawable.ic_account)
                .setColorId(R.color.app_primary)
                .setAddToBackStack(false)
                .setClearBackStack(UserSessionManager.isOffline())
                .setRequiresLogin(true)
                .setPageClass(AccountFragment.class);
    }

    /**
     * Its clear-back-stack flag is the negation of the login entry's, so for a single offline
     * answer exactly one of login and logout is visible. Example: isOffline returning true shows
     * login and hides logout. It sets neither a page class nor requiresLogin.
     */
    protected PageConfig createLogoutItem() {
        return new PageConfig()
                .setMenuItemId(R.id.drawer_logout)
                .setPageId(PageId.Logout)
                .setTitleId(R.string.nav_logout)
                .setDescriptionId(R.string.nav_logout_des)
                .setIconId(R.drawable.ic_lock)
                .setColorId(R.color.app_primary)
                .setAddToBackStack(false)
                .setClearBackStack(!UserSessionManager.isOffline());
    }

    /**
     * Always shows, with both back-stack flags true.
     */
    protected PageConfig createPhotosItem() {
        return new PageConfig()
                .setMenuItemId(R.id.drawer_photos)
                .setPageId(PageId.Photos)
                .setTitleId(R.string.nav_photos)
                .setDescriptionId(R.string.nav_photos_desc)
                .setIconId(R.drawable.ic_photo_camera)
                .setColorId(R.color.app_primary)
                .setAddToBackStack(true)
                .setClearBackStack(true)
                .setPageClass(PhotosFragment.class);
    }

    /**
     * Same rule as the approval entry but keyed on the user's show-promos setting: no user, or the
     * setting off, hides the row and drops it from getAllPages.
     */
    protected PageConfig createPromosItem() {
        User u = UserSessionManager.getUser();
        boolean clearBackStack = u != null && u.getShowPromos();
        return new PageConfig()
                .setMenuItemId(R.id.drawer_promos)
                .setPageId(PageId.Promos)
                .setTitleId(R.string.nav_promos)
                .setDescriptionId(R.string.nav_promos_desc)
                .setIconId(R.drawable.ic_promos)
                .setColorId(R.color.app_primary)
                .setAddToBackStack(clearBackStack)
                .setClearBackStack(clearBackStack)
                .setPageClass(PromoListPage.class);
    }

    /**
     * Always shows; both back-stack flags true.
     */
    protected PageConfig createQuickPadItem() {
        return new PageConfig()
                .setMenuItemId(R.id.drawer_quickpad)
                .setPageId(PageId.QuickPad)
                .setTitleId(R.string.nav_quickpad)
                .setDescriptionId(R.string.nav_quickpad_desc)
                .setIconId(R.drawable.ic_quickpad)
                .setColorId(R.color.app_primary)
                .setAddToBackStack(true)
                .setClearBackStack(true)
                .setPageClass(QuickPadListPage.class);
    }

    /**
     * Always shows and is one of the entries that sets requiresLogin.
     */
    protected PageConfig createReorderPadItem() {
        return new PageConfig()
                .setMenuItemId(R.id.drawer_reorderpad)
                .setPageId(PageId.ReorderPad)
                .setTitleId(R.string.nav_reorderpad)
                .setDescriptionId(R.string.nav_reorderpad_desc)
                .setIconId(R.drawable.ic_note)
                .setColorId(R.color.app_primary)
                .setAddToBackStack(true)
                .setClearBackStack(true)
                .setRequiresLogin(true)
                .setPageClass(ReorderPadFragment.class);
    }

    /**
     * Always shows; opens SettingsFragment with both back-stack flags true.
     */
    protected PageConfig createSettingsItem() {
        return new PageConfig()
                .setMenuItemId(R.id.drawer_settings)
                .setPageId(PageId.Settings)
                .setTitleId(R.string.nav_settings)
                .setDescriptionId(R.string.nav_settings_desc)
                .setIconId(R.drawable.ic_settings)
                .setColorId(R.color.app_primary)
                .setAddToBackStack(true)
                .setClearBackStack(true)
                .setPageClass(SettingsFragment.class);
    }

    /**
     * Always shows; maps PageId.Shop to DrillListPage.
     */
    protected PageConfig createShopItem() {
        return new PageConfig()
                .setMenuItemId(R.id.drawer_shop)
                .setPageId(PageId.Shop)
                .setTitleId(R.string.nav_shop)
                .setDescriptionId(R.string.nav_shop_desc)
                .setIconId(R.drawable.ic_shopping_bag)
                .setColorId(R.color.app_primary)
                .setAddToBackStack(true)
                .setClearBackStack(true)
                .setPageClass(DrillListPage.class);
    }

    /**
     * Always shows; both back-stack flags are true.
     */
    protected PageConfig createVideosItem() {
        return new PageConfig()
                .setMenuItemId(R.id.drawer_videos)
                .setPageId(PageId.Videos)
                .setTitleId(R.string.nav_videos)
                .setDescriptionId(R.string.nav_videos_desc)
                .setIconId(R.drawable.ic_videos)
                .setColorId(R.color.app_primary)
                .setAddToBackStack(true)
                .setClearBackStack(true).setPageClass(VideoListFragment.class);
    }

    /**
     * Names the menu resource callers are expected to pass to populateMenu; any of its items
     * without a case in createItem ends up hidden.
     */
    @Override
    @MenuRes
    public int getMenuResId() {
        return R.menu.main_navigation;
    }
}
