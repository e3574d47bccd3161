/*
 * Each activity registers for push notifications when it is created, builds its ScannerManager and
 * only then calls onSetupContent, so subclasses already have the scanner there. The scanner
 * listener and the session timer follow the foreground state: both are started in onResume and
 * stopped in onPause in reverse order. A search query first closes the toolbar search item stored
 * by setSearchItem, then starts the product search activity with the query under
 * SearchManager.QUERY.
 */
package com.welviro.oetouch.ui;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import app.data.SessionTimer;
import app.notify.NotificationHelper;
import app.scanner.ScannerManager;
import app.task.SupportActivityBase;
import intents.IntentFactory;

import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.sdk.push.PushNotificationService;
import com.inlinelectric.oetouch.R;

/**
 * Base of the app's activities: reports its lifecycle to the app, keeps the idle timer going,
 * takes hardware-scanner input as search queries, shows the app-wide loading state and reacts to
 * the user changing. Subclasses put their content up in onSetupContent.
 */
public abstract class OETActivity extends SupportActivityBase
{
    /**
     * Created in onCreate before onSetupContent runs, so getScannerManager returns null before
     * that; it only listens between onResume and onPause.
     */
    private ScannerManager scannerManager;
    /** The toolbar's search item while a menu with one is shown, else null. */
    private MenuItem searchItem;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Runs on every creation of any subclass, including a recreation after a configuration
        // change.
        PushNotificationService.register(new NotificationHelper(), this);
        scannerManager = new ScannerManager(this);
        onSetupContent(savedInstanceState);
    }

    /**
     * Called once from onCreate; subclasses set their views here and call super first.
     */
    protected void onSetupContent(Bundle savedInstanceState)
    {

    }

    public ScannerManager getScannerManager()
    {
        return scannerManager;
    }

    /**
     * Shows or takes down the loading dialog while the session loads.
     */
    public void setLoading(boolean loading)
    {
        if (loading)
            setRetainedProgress(R.string.loading);
        else
            clearRetainedProgress();
    }

    /**
     * Called after a login, a recalled session or a ship-to change; the menu is built again so
     * that it shows the new user's state.
     */
    public void onUserChanged(UserSessionManager.LoginMode mode)
    {
        supportInvalidateOptionsMenu();
    }

    /**
     * A query typed in the toolbar or read by the scanner starts a product search.
     */
    public void onSearchQuery(String query)
    {
        // Collapsing first means the search box is closed when the user comes back to this
        // activity.
        onSearchCollapsed();
        Intent intent = IntentFactory.createCommandIntent(IntentFactory.Destination.SearchForProducts, this);
        intent.putExtra(SearchManager.QUERY, query);
        startActivity(intent);
    }

    /**
     * Closes the toolbar's search box, if one is open.
     */
    public void onSearchCollapsed()
    {
        // Null when no shown menu has a search item or setSearchItem was never called, and then
        // nothing happens.
        if (searchItem != null)
            searchItem.collapseActionView();
    }

    protected void setSearchItem(MenuItem searchItem)
    {
        this.searchItem = searchItem;
    }

    /**
     * The cart action (menu item or CartCountView) opens the cart.
     */
    protected void onCartSelected()
    {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the cart item is consumed here; every other item goes on to the base class.
        if (item.getItemId() == R.id.menu_cart)
        {
            onCartSelected();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();
        // Every touch or key event counts as activity for the idle timer.
        SessionTimer.touch(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        SessionTimer.onResume(this);
        // Registered only while in the foreground, and paired with unregisterListener in onPause.
        scannerManager.registerListener();
    }

    @Override
    protected void onPause()
    {
        // This runs the onResume steps in reverse order: the scanner stops first, then the timer,
        // and super runs last.
        scannerManager.unregisterListener();
        SessionTimer.onPause(this);
        super.onPause();
    }
}
