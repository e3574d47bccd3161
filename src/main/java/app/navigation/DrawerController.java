package app.navigation;

import android.content.res.Configuration;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.ui.OETActivity;
import com.inlinelectric.oetouch.R;

import java.util.Locale;

/**
 * Manages the navigation drawer for the application. This includes drawer locking, the navigation view,
 * the drawer toggle, and the drawer layout.
 *
 * Registers listener(s) on the navigation(s) view; notifying the {@link NavigationManager} of page selection events.
 */
public class DrawerController implements CartManager.CartListener, NavigationView.OnNavigationItemSelectedListener {

    private PageRegistry pageRegistry;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;

    private PageSelectionListener navigationListener;

	/**
	 * Last count reported by CartManager; kept so the badge can be redrawn after the menu is
	 * rebuilt.
	 */
	private int cartCount = 0;

    public interface PageSelectionListener {
        void onPageSelected(PageConfig page);
    }

    public DrawerController(OETActivity activity, PageRegistry pageRegistry) {
        drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) activity.findViewById(R.id.nav_view);

        if (navigationView != null)
            navigationView.setNavigationItemSelectedListener(this);

        drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        // Registers the toggle as a drawer listener; drawerLayout must be present or this line
        // throws.
        drawerLayout.addDrawerListener(drawerToggle);

        this.pageRegistry = pageRegistry;

		// Registers before refreshMenu so the badge can show a count as soon as it arrives.
		CartManager.registerListener(this, activity);

        refreshMenu();
    }

	// Shows the cart count on the cart drawer item, hiding it when the cart is empty
	private void updateCartBadge() {
		if (navigationView == null)
			return;

		Menu    menu     = navigationView.getMenu();
		MenuItem cartItem = menu.findItem(R.id.drawer_cart);
		if (cartItem == null)
			return;

		View actionView = cartItem.getActionView();
		if (actionView == null)
			return;

		TextView cartLabel = (TextView) actionView.findViewById(R.id.count_view);
		if (cartLabel == null)
			return;
		// Zero or negative counts hide the label; INVISIBLE still keeps its layout space.
		if (cartCount > 0) {
			cartLabel.setVisibility(View.VISIBLE);
			cartLabel.setText(String.format(Locale.getDefault(), "%d", cartCount));
		}
		else  cartLabel.setVisibility(View.INVISIBLE);

	}

    /**
     * Menu selection event handler; ensures the menu is not null, the page registry is not null,
     * and there is both a page associated with the id and a registered listener. If all
     * conditions pass, the associated page configuration is sent to the navigation listener.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning false leaves the item unselected when nothing handles it.
        if (navigationView != null && pageRegistry != null) {
            PageConfig registeredPage =  pageRegistry.findPageByMenuId(item.getItemId());
            if (registeredPage != null && navigationListener != null) {
                navigationListener.onPageSelected(registeredPage);
                return true;
            }
        }
        return false;
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(navigationView);
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(navigationView);
    }

	@Override
	public void cartCountChanged(int cartCount) {
		this.cartCount = cartCount;
		updateCartBadge();
	}

    public void onConfigurationChanged(Configuration newConfig) {
        drawerToggle.onConfigurationChanged(newConfig);
    }

    public void openDrawer(){ drawerLayout.openDrawer(navigationView); }

    /**
     * Clears the nav drawer, sets the menu resource, populates it, and sets the current page.
     */
    public void refreshMenu() {
        if (navigationView != null && pageRegistry != null) {
            navigationView.getMenu().clear();
            // Inflates the registry's menu into the view after the clear, so items are not added
            // twice.
            navigationView.inflateMenu(pageRegistry.getMenuResId());
            pageRegistry.populateMenu(navigationView.getMenu());

            // Every rebuild resets the checked item to Home, whatever page is showing.
            setCheckedPage(PageId.Home);

			updateCartBadge();
        }
    }

    /**
     *  Enables the Drawer Menu and allow the user to open it.
     *
     * @param on - Boolean do enable/disable drawer menu
     */
    public void setDrawerEnabled(boolean on) {
        // True unlocks the drawer; false keeps it locked closed.
        drawerLayout.setDrawerLockMode(on ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void setNavigationListener(PageSelectionListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    /**
     * Checks the drawer item of the page registered for the given PageId, or clears all checked menu items if no
     * page is registered for it.
     */
    public void setCheckedPage(PageId pageId) {
        if (navigationView != null && pageRegistry != null) {
            PageConfig destinationPage = pageRegistry.findPageById(pageId);
            if (destinationPage != null){
                navigationView.setCheckedItem(destinationPage.getMenuItemId());
            }else{
                // Clear all checked in the drawer menu if we're navigating to the "Other" page.
                Menu menu = navigationView.getMenu();
                for (int i = 0, size = menu.size(); i < size; i++) {
                    menu.getItem(i).setChecked(false);
                }
            }
        }
    }

    public void syncToggle() {
        drawerToggle.syncState();
    }

    public void toggleDrawer() {
        if (isDrawerOpen())
            closeDrawer();
        else
            openDrawer();
    }
}
