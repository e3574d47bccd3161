package app.navigation;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import intents.IntentFactory;
import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.oetouch.ui.ApplicationPage;
import com.welviro.oetouch.ui.MainActivity;
import com.welviro.oetouch.ui.NavigationActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * An object that decouples the navigation drawer from the current activity/fragment and manages that navigation.
 */
public class NavigationManager implements DrawerController.PageSelectionListener {
    public interface Destroyable {
        void destroy();
    }

    private NavigationActivity activity;

    /** The fragment manager used to show and pop pages. */
    private FragmentManager fragmentManager;

    private List<Destroyable> destroyables;

    /**
     * Handles creating, removing, and managing the drawer; its lock state, the mappings of page ids onto menu and page
     * configuration objects, and what to display and highlight.
     */
    private DrawerController drawerController;

    /** The ID of the container that pages are placed into. */
    @IdRes
    private int containerId;

    /** The page currently being displayed by the view container. */
    private ApplicationPage currentPage;

    /** The registry of all page options; mapped onto menu and page ids. */
    private PageRegistry pageRegistry;

    /**
     * Tags look like TAG_SHOP for PageId.Shop.
     */
    @SuppressLint("DefaultLocale")
    private String fragmentTag(PageId tag) {
        return String.format("TAG_%s", tag.toString().toUpperCase());
    }

    /**
     * Destroyables are called in reverse order of adding. The list is not cleared afterward.
     */
    private void destroyAll() {
        if (destroyables != null)
            for (int i = destroyables.size() - 1; i >= 0; i--)
                destroyables.get(i).destroy();
    }

    private void startLoginScreen(boolean promptForLogout) {
        // MainActivity stays open under the login screen; other activities are finished first.
        if (! (activity instanceof MainActivity))
            activity.finish();

        Intent intent = IntentFactory.createCommandIntent(promptForLogout ? IntentFactory.Destination.PromptForLogout : IntentFactory.Destination.RelogUser, activity);
        activity.startActivity(intent);
    }

    private void showPage(PageConfig page) {
        // Home is never instantiated; going there pops the whole back stack.
        if(page.getPageId() != PageId.Home) {
            ApplicationPage view;

            try {
                // The page class needs a public no-argument constructor; failures are rethrown
                // unchecked.
                view = page.getPageClass().newInstance();
            } catch (Exception e) {
                throw new RuntimeException("Error instantiating View Application Page Class: " + page.getPageClass(), e);
            }

            if(view == null)
                return;

            showFragment(page.getPageId(), view, ApplicationPage.Transition.PushFromHome);
        } else {
            // Pop everything to home.
            ApplicationPage.transition = ApplicationPage.Transition.PopToHome;
            // A null name with the inclusive flag pops every back-stack entry, leaving only the
            // root page added without a back-stack name.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    private void showFragment(PageId tag, ApplicationPage fragment, ApplicationPage.Transition transition) {
        // Clears focus on the outgoing page before the new one replaces it.
        if(currentPage != null)
            currentPage.clearFocusedView();

        String fragmentTag = fragmentTag(tag);

        fragment.setTab(tag);
        // Static field read by pages for their animation, so it must be set before the commit.
        ApplicationPage.transition = transition;

        // If this is a push-from-home, pop to the home
        if(transition == ApplicationPage.Transition.PushFromHome)
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        fragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(containerId, fragment, fragmentTag)
                .addToBackStack(fragmentTag)
                .commit();
    }

    public void pushPage(ApplicationPage page) {
        if (page == null)
            return;

        if(currentPage == null)
            showFragment(PageId.Other, page, ApplicationPage.Transition.PushFromHome);
        else {
            NavigationRequest request = NavigationRequest.pushFromHome(currentPage, page);
            currentPage.runCommand(request);
            // When the page cancels, nothing happens; a task outcome hands the request to the
            // activity, which runs it later.
            switch (request.getOutcome()) {
                case ContinueNavigation:
                    showFragment(PageId.Other, page, ApplicationPage.Transition.PushFromHome);
                    break;
                case RunTaskBeforeContinuing:
                    activity.navigateTo(request);
                    break;
            }
        }
    }

    public NavigationManager(NavigationActivity activity) {
        this.activity = activity;

        // Pages go into the window content view unless setContainerId changes it.
        fragmentManager = activity.getSupportFragmentManager();
        containerId = android.R.id.content;
    }

    public void syncDrawerToggle(){
        if(drawerController != null)
            drawerController.syncToggle();
    }

    @Override
    public void onPageSelected(PageConfig page) {
        // Closes the drawer before navigating so the drawer does not stay open over the new page.
        drawerController.closeDrawer();
        navigateTo(page);
    }

    public void addDestroyable(Destroyable destroyable) {
        if (destroyables == null)
            destroyables = new ArrayList<>();

        destroyables.add(destroyable);
    }

    public void goBack() {
        boolean allowBack = true;

        if(currentPage != null) {
            NavigationRequest request = NavigationRequest.dismissCurrent(currentPage);
            currentPage.runCommand(request);
            switch (request.getOutcome()) {
                // No break on purpose: running a task also blocks the immediate back navigation.
                case RunTaskBeforeContinuing:
                    activity.navigateTo(request);
                case CancelNavigation:
                    allowBack = false;
                    break;
            }
        }

        // If the nav request came back negative, don't do this at all.
        // If it's positive, or we didn't have one to start with, the navigation will occur.
        // If we had a task to run, then we don't navigate yet; it will continue at a later point.
        if(allowBack) {
            ApplicationPage.transition = ApplicationPage.Transition.Back;
            fragmentManager.popBackStack();
        }

    }

    /**
     * Behaves the same as the Go Back method, but clears the entire back stack instead.
     */
    public void goBackToHome() {
        boolean allowBack = true;

        if(currentPage != null) {
            NavigationRequest request = NavigationRequest.dismissToHome(currentPage);
            currentPage.runCommand(request);
            switch (request.getOutcome()) {
                // Falls through on purpose, so running a task blocks this pop too.
                case RunTaskBeforeContinuing:
                    activity.navigateTo(request);
                case CancelNavigation:
                    allowBack = false;
                    break;
            }
        }

        if(allowBack) {
            ApplicationPage.transition = ApplicationPage.Transition.Back;
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public ApplicationPage getCurrentPage() {
        return currentPage;
    }

    public PageRegistry getPageRegistry() {
        return pageRegistry;
    }

    public void setPageRegistry(PageRegistry pageRegistry) {
        this.pageRegistry = pageRegistry;

        // The drawer controller is made once; later registries reach only pageRegistry, not the
        // controller.
        if(drawerController == null) {
            drawerController = new DrawerController(activity, pageRegistry);
            drawerController.setNavigationListener(this);
        }
    }

    public void setRootPage(ApplicationPage rootPage) {
        ApplicationPage.transition = ApplicationPage.Transition.None;
        rootPage.setTab(PageId.Home);

        // Added without a back-stack entry, so inclusive pops stop at this root page.
        fragmentManager.beginTransaction()
                .add(containerId, rootPage, "TAG_ROOT")
                .commit();
    }

    /**
     * Navigates to the page described by the provided page config object, unless it is already the current page.
     */
    public void navigateTo(PageConfig page) {
        PageId pageId = page.getPageId();

        // Other has no config of its own; such pages go through pushPage or pushPageFromCurrent.
        if (pageId == PageId.Other)
            throw new IllegalArgumentException("Cannot navigate directly to a PageId.Other view");

        if (pageId == PageId.Logout) {
            startLoginScreen(true);
        } else {
            // A login-only page while offline goes to the relog screen instead of showing.
            if(page.isRequiresLogin() && UserSessionManager.isOffline())
                startLoginScreen(false);
            else {

                // Check the current page
                if(currentPage != null && (currentPage.getTab() == pageId))
                    return;

                // Show the destination page, if we have no current page as reference, just continue.
                if(currentPage == null)
                    showPage(page);
                else {
                    NavigationRequest request = NavigationRequest.pushDestination(currentPage, page);
                    currentPage.runCommand(request);
                    switch (request.getOutcome()) {
                        case ContinueNavigation:
                            showPage(page);
                            break;
                        case RunTaskBeforeContinuing:
                            activity.navigateTo(request);
                            break;
                    }
                }
            }
        }
    }

    public void navigateToPage(PageId pageId){
        if(pageRegistry != null){
            PageConfig pageConfig = pageRegistry.findPageById(pageId);
            if(pageConfig != null){
                navigateTo(pageConfig);
            }
        }
    }

    /**
     * Gives the current page a chance to cancel navigation before a back press.
     *
     * @return True if the activity should continue the back press that triggered this, false otherwise. (The view will
     * decide whether it is ready to navigate away or not).
     */
    public boolean canNavigateAway(){
        if(currentPage == null)
            return true;

        // If the drawer is open, a back-press will close the nav drawer instead, instead of going back in the fragment stack.
        if (drawerController != null && drawerController.isDrawerOpen()) {
            drawerController.closeDrawer();
            return false;
        }else {
            NavigationRequest request = NavigationRequest.dismissCurrent(currentPage);
            currentPage.runCommand(request);
            switch (request.getOutcome()) {
                // Falls through on purpose: a pending task also blocks this back press.
                case RunTaskBeforeContinuing:
                    activity.navigateTo(request);
                case CancelNavigation:
                    return false;
            }
        }
        return true;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if(drawerController != null)
            drawerController.onConfigurationChanged(newConfig);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if(item != null && item.getItemId() == android.R.id.home && drawerController != null) {
            drawerController.toggleDrawer();
            return true;
        }
        return false;
    }

    /**
     * Runs a deferred request after its task; the request's outcome is not checked again.
     */
    public void handleNavigationRequest(NavigationRequest request) {
        switch (request.getMode()) {
            case PushFromHome:
                if(request.getDestination() != null) {
                    showPage(request.getDestination());
                } else {
                    // getSourcePage holds the page to push, set from the constructor's
                    // replacePage.
                    showFragment(PageId.Other, request.getSourcePage(), ApplicationPage.Transition.PushFromHome);
                }
                break;

            case PushFromCurrent:
                showFragment(PageId.Other, request.getSourcePage(), ApplicationPage.Transition.PushFromCurrent);
                break;

            case DismissCurrent:
                ApplicationPage.transition = ApplicationPage.Transition.Back;
                fragmentManager.popBackStack();
                break;

            case DismissToHome:
                ApplicationPage.transition = ApplicationPage.Transition.Back;
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
        }
    }

    /**
     * Sets the current main page, sets the checked drawer item. Dependant on having a page registry, which should be
     * created before the NavManagers page is set.
     */
    public void setCurrentPage(ApplicationPage mainPage) {
        this.currentPage = mainPage;

        if(drawerController != null)
            drawerController.setCheckedPage(mainPage != null ? mainPage.getTab() : PageId.Other);
    }

    /**
     * Nullifies the current page, if it is the provided page.
     */
    public void clearCurrentPage(ApplicationPage page) {
        // Matches by identity, so a page going away late cannot clear its replacement.
        if (currentPage == page)
            currentPage = null;
    }

    public void refreshDrawer() {
        if(drawerController != null) {
            drawerController.refreshMenu();
            // Destroyables are only run when a drawer exists.
            destroyAll();
        }
    }

    public void removeDestroyable(Destroyable destroyable) {
        if (destroyables != null)
            destroyables.remove(destroyable);
    }

    /**
     * Locks or unlocks the drawer menu.
     *
     * @param on - Boolean to enable/disable drawer menu
     */
    public void setDrawerEnabled(boolean on) {
        if(drawerController != null)
            drawerController.setDrawerEnabled(on);
    }

    public void setContainerId(@IdRes int containerId) {
        this.containerId = containerId;
    }

    /**
     * Same as pushPage but with the PushFromCurrent transition, so the back stack is not popped
     * first.
     */
    public void pushPageFromCurrent(ApplicationPage page) {
        if(page == null)
            return;

        if(currentPage == null)
            showFragment(PageId.Other, page, ApplicationPage.Transition.PushFromCurrent);
        else {
            NavigationRequest request = NavigationRequest.pushFromCurrent(currentPage, page);
            currentPage.runCommand(request);
            switch (request.getOutcome()) {
                case ContinueNavigation:
                    showFragment(PageId.Other, page, ApplicationPage.Transition.PushFromCurrent);
                    break;
                case RunTaskBeforeContinuing:
                    activity.navigateTo(request);
                    break;
            }
        }
    }
}
