/*
 * Runs a stack of pages inside an activity and keeps the toolbar in step with the page on top. The
 * NavigationManager made in onSetupContent holds the pages; navigateTo hands a request to it
 * directly, or first runs a task the request carries, and onTaskFinished resumes the request once
 * that task succeeds. refreshMenu and onCreateOptionsMenu read the current page's ToolbarConfig
 * for the title, home button, search box and menu, and a submitted search becomes a command intent
 * for MainActivity. Home, back, menu items and loading changes go on to the navigator or the
 * current page.
 */
package com.welviro.oetouch.ui;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import app.navigation.NavigationManager;
import app.navigation.NavigationRequest;
import app.navigation.PageId;
import intents.IntentFactory;
import menu.ActionMenuConfig;
import toolbar.ToolbarConfig;

import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.inlinelectric.oetouch.R;

/**
 * An activity whose content is a stack of ApplicationPages run by its NavigationManager. The
 * current page's ToolbarConfig decides the toolbar: title, action menu, up button and search box.
 */
public abstract class NavigationActivity extends OETActivity implements TaskManager.TaskManagerCallbacks
{
    /**
     * Task id of the task run before a navigation; subclasses use other ids for their own tasks so
     * onTaskFinished can tell them apart.
     */
    private static final int TASK_NAVIGATION = 9001;

    private NavigationManager navigator;
    /** The request waiting for its task; handed back to the navigator when the task succeeds. */
    private NavigationRequest pendingRequest;

    @Override
    protected void onSetupContent(Bundle savedInstanceState)
    {
        super.onSetupContent(savedInstanceState);
        // Created here, so getNavigator returns null until onSetupContent has run.
        navigator = new NavigationManager(this);
        // Task results come back to onTaskFinished through these callbacks.
        getTaskManager().initManagerCallbacks(this);
    }

    public NavigationManager getNavigator()
    {
        return navigator;
    }

    /**
     * Runs the task a page asked for before the navigation; the navigation goes on once the task
     * has succeeded.
     */
    public void navigateTo(NavigationRequest request)
    {
        // A request that needs no task is handled at once.
        if (request.getOutcome() != NavigationRequest.NavigationOutcome.RunTaskBeforeContinuing)
        {
            navigator.handleNavigationRequest(request);
            return;
        }

        // The request waits here until its task's result arrives.
        pendingRequest = request;
        // The task flag decides whether a retained loading indicator shows while the task runs.
        if (request.isTaskFlag())
            setRetainedProgress(R.string.loading);
        getTaskManager().startTask(request.getTask(), TASK_NAVIGATION);
    }

    @Override
    public void onTaskFinished(int requestId, NovoTaskResult result)
    {
        // Ids other than TASK_NAVIGATION belong to subclasses, which handle their own before
        // calling here.
        if (requestId != TASK_NAVIGATION)
            return;

        NavigationRequest request = pendingRequest;
        // Cleared before use, so a second result for the same task finds nothing and returns.
        pendingRequest = null;
        if (request == null)
            return;
        // The progress is cleared under the same flag that showed it.
        if (request.isTaskFlag())
            clearRetainedProgress();

        // On failure the navigation is dropped and an error dialog is shown.
        if (result.succeeded())
            navigator.handleNavigationRequest(request);
        else
            OptionDialog.showErrorMessage(getSupportFragmentManager(), R.string.title_nav_error, result.getError());
    }

    /**
     * Builds the toolbar again from the current page's ToolbarConfig.
     *
     * @param refresh true also rebuilds the drawer menu
     */
    public void refreshMenu(boolean refresh)
    {
        ApplicationPage page = navigator.getCurrentPage();
        // With no page or no config the action bar is left as it is, but the drawer and the
        // options menu are still refreshed below.
        ToolbarConfig config = page != null ? page.getToolbar() : null;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && config != null)
        {
            CharSequence title = config.getTitle(this);
            if (title != null)
                actionBar.setTitle(title);

            // The home button is the up button of a page that asks for one, else the drawer
            // toggle of an activity that has a drawer.
            boolean up = config.isHomeAsUpEnabled();
            boolean drawer = navigator.getPageRegistry() != null;
            // Example: a page with up gets the drawer disabled and an up arrow; a page without up,
            // in an activity with a registry, keeps the drawer and shows its toggle; with neither,
            // no home button is shown.
            navigator.setDrawerEnabled(!up);
            actionBar.setDisplayHomeAsUpEnabled(up || drawer);
            // A page's own icon (a non-zero id) replaces the up arrow; null restores the default
            // indicator.
            if (up && config.getHomeIcon() != 0)
                actionBar.setHomeAsUpIndicator(config.getHomeIcon());
            else if (up)
                actionBar.setHomeAsUpIndicator(null);
            else
                navigator.syncDrawerToggle();
        }

        if (refresh)
            navigator.refreshDrawer();
        // Rebuilds the options menu through onCreateOptionsMenu with the current page's config.
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The previous search item is cleared first, so a page without a search box leaves none
        // behind.
        setSearchItem(null);
        ApplicationPage page = navigator.getCurrentPage();
        ToolbarConfig config = page != null ? page.getToolbar() : null;
        if (config == null)
            return super.onCreateOptionsMenu(menu);

        // The search item is added before the page's menu, so it comes first.
        if (config.getMenuKind() != null)
            addSearchItem(menu, config);
        if (config.getMenu() != 0)
            getMenuInflater().inflate(config.getMenu(), menu);
        // Returning true shows the menu built from the config.
        return true;
    }

    private void addSearchItem(Menu menu, final ToolbarConfig config)
    {
        MenuItem item = menu.add(Menu.NONE, R.id.menu_search, Menu.NONE, R.string.menu_search);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // The themed context makes the search view match the toolbar; without an action bar the
        // activity itself is used.
        final SearchView searchView = new SearchView(getSupportActionBar() != null ? getSupportActionBar().getThemedContext() : this);
        SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
        // The order search box has its own searchable, MainActivity's OrderSearch alias, whose
        // suggestions come from the provider's orders path.
        boolean orders = config.getMenuKind() == ActionMenuConfig.MenuKind.Orders;
        // Without the search service the box still works, but it has no searchable info and so no
        // suggestions.
        if (searchManager != null)
            searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(this, orders ? "com.welviro.oetouch.ui.OrderSearch" : MainActivity.class.getName())));
        searchView.setQueryHint(getString(orders ? R.string.search_orders_hint : R.string.search_products_hint));
        searchView.setAppSearchData(searchData(config));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Returning true keeps SearchView from launching its own search, so every submit
                // goes through onSearchQuery.
                onSearchQuery(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // false leaves typing to SearchView's own handling.
                return false;
            }
        });
        item.setActionView(searchView);
        setSearchItem(item);
    }

    /**
     * The search kind and the page's menu bundle, sent along with a search.
     */
    private static Bundle searchData(ToolbarConfig config)
    {
        Bundle data = new Bundle();
        Bundle extras = config.getMenuBundle();
        if (extras != null)
            data.putAll(extras);
        // Put after putAll so this kind overrides any menu_kind in the page's bundle.
        data.putString(MainActivity.EXTRA_MENU_KIND, config.getMenuKind().name());
        return data;
    }

    /**
     * The current page may take the query as an action of its own (a scan on an order form);
     * otherwise it starts a search of the kind the page's toolbar offers, products by default.
     */
    @Override
    public void onSearchQuery(String query)
    {
        ApplicationPage page = navigator.getCurrentPage();
        if (page != null && page.handleAction(query))
            return;

        // The search view collapses before the new page opens.
        onSearchCollapsed();
        ToolbarConfig config = page != null ? page.getToolbar() : null;
        boolean orders = config != null && config.getMenuKind() == ActionMenuConfig.MenuKind.Orders;
        // MainActivity's runCommand sends these two destinations to its order and product search
        // methods.
        Intent intent = IntentFactory.createCommandIntent(orders ? IntentFactory.Destination.SearchForOrders : IntentFactory.Destination.SearchForProducts, this);
        intent.putExtra(SearchManager.QUERY, query);
        // Without a menu kind no app data is sent with the query.
        if (config != null && config.getMenuKind() != null)
            intent.putExtra(SearchManager.APP_DATA, searchData(config));
        startActivity(intent);
    }

    @Override
    protected void onCartSelected()
    {
        navigator.navigateToPage(PageId.Cart);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            ApplicationPage page = navigator.getCurrentPage();
            ToolbarConfig config = page != null ? page.getToolbar() : null;
            // On a page with an up button, home goes back one page; otherwise the navigator gets
            // the item first.
            if (config != null && config.isHomeAsUpEnabled())
            {
                navigator.goBack();
                return true;
            }
            if (navigator.onOptionsItemSelected(item))
                return true;
        }
        // The page's own menu items (inflated above from its ToolbarConfig) go to the page.
        else if (navigator.getCurrentPage() != null && navigator.getCurrentPage().onOptionsItemSelected(item))
            return true;
        // Anything not handled falls to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // The navigator can refuse the back press, and then nothing happens.
        if (navigator.canNavigateAway())
            super.onBackPressed();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Synced after the restored state is applied, so the toggle matches the drawer's open or
        // closed state.
        navigator.syncDrawerToggle();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The navigator also gets every configuration change.
        navigator.onConfigurationChanged(newConfig);
    }

    @Override
    public void onUserChanged(UserSessionManager.LoginMode mode)
    {
        // The drawer is rebuilt before the rest of the user change runs, so later steps see the
        // updated drawer.
        navigator.refreshDrawer();
        super.onUserChanged(mode);
    }

    @Override
    public void setLoading(boolean loading)
    {
        super.setLoading(loading);
        // The current page hears every loading change, so it can update its own views.
        ApplicationPage page = navigator.getCurrentPage();
        if (page != null)
            page.onLoadingChanged(loading);
    }
}
