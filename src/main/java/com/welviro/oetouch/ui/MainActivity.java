/*
 * Routes every way into the app's home screen to a page or a dialog. onSetupContent builds the
 * toolbar and the navigator, sets the home page when a session exists, and sends the launching
 * intent through handleIntent; onNewIntent sends later intents the same way. handleIntent tells
 * apart system searches, scan and comment actions, and IntentFactory commands, and runCommand
 * sends each command to a search page, a customer or ship-to dialog, a logout or a push notice.
 * Login changes come back through onUserChanged, which rebuilds the home page with resetHome. When
 * the fragment state is already saved, homeResetPending holds that rebuild over until onResume.
 */
package com.welviro.oetouch.ui;

import android.app.Activity;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import analytics.tracker.SignInHelper;
import app.navigation.DrawerMenuBuilder;
import app.screens.OrderSearchFragment;
import barcode.BarcodeResult;
import intents.IntentFactory;
import menu.ActionMenuConfig;

import com.welviro.oetouch.OETApplication;
import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.managers.OrderManager.OrderSearchInfo;
import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.oetouch.model.Customer;
import com.welviro.oetouch.model.User;
import com.welviro.sdk.NovoSession;
import com.welviro.sdk.push.PushMessage;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.util.StringUtils;
import com.inlinelectric.oetouch.R;

import java.util.List;

/**
 * The launcher and home of the app: shows the drawer and the page stack, takes the searches of
 * the toolbar and the scanner, and carries out the commands other parts of the app send it
 * through IntentFactory (choosing a customer or ship-to, logging out, searches, order comments,
 * push notices). It is the activity that restores a saved session.
 */
public class MainActivity extends NavigationActivity
{
    /** Key of the search kind in a search's app data (an ActionMenuConfig.MenuKind name). */
    public static final String EXTRA_MENU_KIND = "menu_kind";

    /**
     * Custom intent actions matched in handleIntent; both scan actions lead to the same scanner
     * launch.
     */
    private static final String ACTION_SCAN_BARCODE = "com.welviro.oetouch.actions.scan_barcode";
    private static final String ACTION_SCAN_BARCODE_SUGGESTED = "com.welviro.actions.scan_barcode";
    private static final String ACTION_ADVANCED_SEARCH = "com.welviro.oetouch.actions.advanced_search";
    private static final String ACTION_ADD_AS_COMMENT = "com.welviro.actions.add_as_cmt";

    /**
     * REQUEST_SCAN is an activity request code and TASK_ADD_COMMENT a task id, so sharing the
     * value 1 does not clash; the task id only has to differ from NavigationActivity's 9001 so
     * onTaskFinished can tell the two tasks apart.
     */
    private static final int REQUEST_SCAN = 1;
    private static final int TASK_ADD_COMMENT = 1;

    /** A user change came while the state was saved; the home page is reset on resume. */
    private boolean homeResetPending;

    @Override
    protected void onSetupContent(Bundle savedInstanceState)
    {
        // super creates the navigator and hooks up the task callbacks, so getNavigator() is usable
        // only after this call.
        super.onSetupContent(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The toolbar must become the support action bar before refreshMenu or refreshTitle run,
        // since both read getSupportActionBar and do nothing while it is null.
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);

        // Pages go into content_frame, and setting a page registry also makes NavigationActivity
        // treat the home button as a drawer toggle.
        getNavigator().setContainerId(R.id.content_frame);
        getNavigator().setPageRegistry(new DrawerMenuBuilder());

        // Only on a fresh start: after a recreation the fragment manager restores the pages itself
        // and the launching intent is not handled again, so a search is not repeated on rotation.
        if (savedInstanceState == null)
        {
            // Without a session no home page is set now; onResume or onUserChanged adds it once
            // the session is ready.
            if (hasSession())
            {
                getNavigator().setRootPage(new DrillListPage());
                // Done now, so that onResume finds the home page and a command below lands on it.
                getSupportFragmentManager().executePendingTransactions();
            }
            // Runs even with no session, so a command such as a logout prompt still acts.
            handleIntent(getIntent());
        }
    }

    /**
     * The home page loads the user's data, so it waits for a signed-in session (or works
     * offline).
     */
    private boolean hasSession()
    {
        return OETApplication.isSessionReady(this) || UserSessionManager.isOffline();
    }

    /**
     * A session that came up while the login screen was in front gets its home page here.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        // The subtitle is refreshed on every resume because the selected ship-to may have changed
        // while another activity was in front.
        refreshTitle();
        // Example: a login that finished while the state was saved set homeResetPending, or the
        // app started without a session so no TAG_ROOT fragment exists; in either case resetHome
        // builds the home page once hasSession holds.
        if ((homeResetPending || getSupportFragmentManager().findFragmentByTag("TAG_ROOT") == null) && hasSession())
            resetHome();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent rather than the one that
        // launched the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent)
    {
        // An intent that matches none of the branches below is ignored.
        String action = intent.getAction();
        if (Intent.ACTION_SEARCH.equals(action))
        {
            Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
            // A search counts as an order search only when its app data names MenuKind.Orders; a
            // search with no app data, or with any other kind, goes to products.
            boolean orders = appData != null && ActionMenuConfig.MenuKind.Orders.name().equals(appData.getString(EXTRA_MENU_KIND));
            if (orders)
                searchOrders(intent.getStringExtra(SearchManager.QUERY), appData);
            else
                searchProducts(intent);
        }
        else if (ACTION_SCAN_BARCODE.equals(action) || ACTION_SCAN_BARCODE_SUGGESTED.equals(action))
        {
            // The scanner's result comes back to onActivityResult under REQUEST_SCAN.
            startActivityForResult(new Intent(this, BarcodeCaptureActivity.class), REQUEST_SCAN);
        }
        else if (ACTION_ADVANCED_SEARCH.equals(action))
        {
            searchOrdersAdvanced(intent.getBundleExtra(SearchManager.APP_DATA));
        }
        else if (ACTION_ADD_AS_COMMENT.equals(action))
        {
            // The comment text arrives as the intent's data string; addOrderComment ignores it
            // when it is null or empty.
            addOrderComment(intent.getDataString());
        }
        else if (IntentFactory.isCommandIntent(intent))
        {
            runCommand(intent);
        }
    }

    private void runCommand(Intent intent)
    {
        // Commands not listed here fall to default and are ignored.
        switch (IntentFactory.getCommand(intent))
        {
            case SelectCustomer:
                // false marks the first customer choice after a login, which cannot be cancelled
                // and logs out when the user backs out.
                promptForCustomer(false);
                break;

            case SelectShipTo:
                // No ship-to is preselected, and newLogin true makes the picker finish the login.
                showShipToPicker(IntentFactory.getShipToList(intent), null, true);
                break;

            case SearchForProducts:
                searchProducts(intent);
                break;

            case SearchForOrders:
                searchOrders(intent.getStringExtra(SearchManager.QUERY), intent.getBundleExtra(SearchManager.APP_DATA));
                break;

            case SearchForOrdersAdv:
                searchOrdersAdvanced(intent.getBundleExtra(SearchManager.APP_DATA));
                break;

            case AutoLogOut:
                UserSessionManager.logoutWithMessage(this, getString(R.string.msg_auto_logout));
                break;

            case PromptForLogout:
                promptForLogout();
                break;

            case RelogUser:
                // reopen runs only when a session instance exists; with none, this command does
                // nothing.
                NovoSession session = NovoSession.getInstance();
                if (session != null)
                    session.reopen();
                break;

            case AddOrderComment:
                addOrderComment(intent.getStringExtra(SearchManager.QUERY));
                break;

            case HandlePushNotification:
                showPushNotification(IntentFactory.getPushNotification(intent));
                break;

            default:
                break;
        }
    }

    /**
     * The product search page gets the query and any search filters as its arguments.
     */
    private void searchProducts(Intent intent)
    {
        Bundle args = new Bundle();
        args.putString(SearchManager.QUERY, intent.getStringExtra(SearchManager.QUERY));
        // The page reads the query and the SearchInfo under these keys; either may be null when
        // the intent lacks it.
        args.putParcelable("search_info", IntentFactory.getSearchInfo(intent));

        ProductSearchPage page = new ProductSearchPage();
        page.setArguments(args);
        getNavigator().pushPage(page);
    }

    /**
     * An order search page already showing searches again; otherwise a new one is pushed.
     */
    private void searchOrders(String query, Bundle appData)
    {
        // The OrderSearchInfo taken from the app data is reused and its searchText overwritten;
        // with no app data a blank one is made.
        OrderSearchInfo searchInfo = orderSearchInfo(appData);
        searchInfo.searchText = query;

        ApplicationPage current = getNavigator().getCurrentPage();
        // Reusing the page already on top keeps the back stack from growing by one page for each
        // search.
        if (current instanceof OrderSearchFragment)
        {
            ((OrderSearchFragment) current).updateSearch(searchInfo);
        }
        else
        {
            OrderSearchFragment page = new OrderSearchFragment();
            page.updateSearch(searchInfo);
            getNavigator().pushPage(page);
        }
    }

    private void searchOrdersAdvanced(Bundle appData)
    {
        OrderSearchAdvPage page = new OrderSearchAdvPage();
        page.setSearchInfo(orderSearchInfo(appData));
        getNavigator().pushPage(page);
    }

    private static OrderSearchInfo orderSearchInfo(Bundle appData)
    {
        // A missing bundle or a missing entry both yield a new empty OrderSearchInfo, so callers
        // never get null.
        OrderSearchInfo searchInfo = appData != null ? (OrderSearchInfo) appData.getParcelable("order_search_info") : null;
        return searchInfo != null ? searchInfo : new OrderSearchInfo();
    }

    private void addOrderComment(String comment)
    {
        if (StringUtils.isNullOrEmpty(comment))
            return;
        // The result arrives in onTaskFinished under TASK_ADD_COMMENT.
        getTaskManager().startTask(CartManager.addCommentLine(comment), TASK_ADD_COMMENT);
    }

    @Override
    public void onTaskFinished(int requestId, NovoTaskResult result)
    {
        // Only the comment task is handled here; every other id, the navigation task included,
        // passes on to NavigationActivity.
        if (requestId == TASK_ADD_COMMENT)
        {
            // Success shows a short confirmation; failure shows the error's own message for
            // longer.
            if (result.succeeded())
                Toast.makeText(this, R.string.toast_comment_added, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this, result.getError().getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        super.onTaskFinished(requestId, result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans are ignored, and so are results with no barcode or with empty text.
        if (requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK)
        {
            BarcodeResult barcode = BarcodeResult.fromIntent(data);
            if (barcode != null && !StringUtils.isNullOrEmpty(barcode.getText()))
            {
                // A scanned code is searched as a scan, so one match or none opens the product.
                ProductSearchPage.SearchInfo scan = new ProductSearchPage.SearchInfo();
                scan.setSearchText(barcode.getText());
                scan.setFromScan(true);
                // The result intent itself carries the SearchInfo, so searchProducts reads it just
                // as it reads a search intent.
                IntentFactory.putSearchInfo(data, scan);
                searchProducts(data);
            }
        }
    }

    private void promptForLogout()
    {
        // Cancel does nothing; only OK logs out.
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_logout)
                .setMessage(R.string.msg_confirm_logout)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        UserSessionManager.logout(MainActivity.this);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void showPushNotification(PushMessage message)
    {
        // A message without alert text is dropped entirely, tracking call included.
        if (message == null || StringUtils.isNullOrEmpty(message.getAlert()))
            return;
        // A campaign's notice opened the app: the campaign hears of it.
        SignInHelper.trackAppOpened(this, message.getCampaignId());
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.notification_title, getString(R.string.app_name)))
                .setMessage(message.getAlert())
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Asks for the customer to order for. On the first choice after a login there is no
     * customer yet, so backing out logs out; a change can be cancelled.
     */
    private void promptForCustomer(final boolean change)
    {
        // The text field is made here and captured by the OK listener, which reads it only when
        // the button is pressed.
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint(R.string.hint_customer_number);

        // setCancelable(change) means a first choice cannot be closed by back or an outside touch,
        // so only OK or logout closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.title_select_customer)
                .setView(input)
                .setCancelable(change)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Example: the input "  " trims to empty; on a first choice the prompt
                        // opens again, while on a change the dialog just closes. A non-empty id
                        // either re-logs in as that customer (change) or starts a new login with
                        // ship-to.
                        String customerId = input.getText().toString().trim();
                        if (StringUtils.isNullOrEmpty(customerId))
                        {
                            if (!change)
                                promptForCustomer(false);
                        }
                        else if (change)
                            UserSessionManager.reloginAs(MainActivity.this, customerId);
                        else
                            UserSessionManager.startLoginWithShipTo(MainActivity.this, customerId, true);
                    }
                });
        // A change gets a plain cancel button; the first choice offers logout in its place.
        if (change)
            builder.setNegativeButton(R.string.cancel, null);
        else
            builder.setNegativeButton(R.string.acct_logout, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    UserSessionManager.logout(MainActivity.this);
                }
            });
        builder.show();
    }

    /**
     * Lets the user pick one of the ship-tos. The first choice after a login finishes that login
     * (backing out logs out); a later one changes the ship-to of the session.
     */
    private void showShipToPicker(final List<Customer> shipTos, Customer selected, final boolean newLogin)
    {
        // A null or empty list shows no dialog.
        if (shipTos == null || shipTos.isEmpty())
            return;

        String[] names = new String[shipTos.size()];
        // -1 leaves no row checked. Example: if selected has the id of the second entry, checked
        // becomes 1 and that row shows as checked.
        int checked = -1;
        for (int i = 0; i < shipTos.size(); i++)
        {
            Customer shipTo = shipTos.get(i);
            names[i] = getString(R.string.shipto_choice, shipTo.getName(), shipTo.getCustomerId());
            // Rows are matched by customer id, not by object identity; selected may be null.
            if (selected != null && shipTo.getCustomerId().equals(selected.getCustomerId()))
                checked = i;
        }

        // setCancelable(!newLogin) works as in promptForCustomer: after a new login the picker can
        // be left only by a choice or by logout.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.title_select_shipto)
                .setCancelable(!newLogin)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // A tap chooses at once: the dialog closes before the login starts, and
                        // newLogin is passed through unchanged.
                        dialog.dismiss();
                        UserSessionManager.startLoginWithShipTo(MainActivity.this, shipTos.get(which).getCustomerId(), newLogin);
                    }
                });
        if (newLogin)
            builder.setNegativeButton(R.string.acct_logout, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    UserSessionManager.logout(MainActivity.this);
                }
            });
        else
            builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Picks another ship-to of the user's own list.
     */
    public void selectShipTo()
    {
        // With no user there is nothing to pick from, so no picker is shown.
        User user = UserSessionManager.getUser();
        if (user != null)
            showShipToPicker(user.getShipTos(), UserSessionManager.getSelectedShipTo(), false);
    }

    /**
     * Picks another ship-to of the given list, the selected one checked.
     */
    public void showShipTos(List<Customer> customers, Customer selected)
    {
        showShipToPicker(customers, selected, false);
    }

    /**
     * Asks for another customer and logs in for it.
     *
     * @param cancelable false when the user has no customer yet and must pick one or log out
     */
    public void changeCustomer(boolean cancelable)
    {
        // cancelable becomes promptForCustomer's change flag: true re-logs in through reloginAs,
        // false starts a new login with startLoginWithShipTo.
        promptForCustomer(cancelable);
    }

    /**
     * Shows the selected ship-to under the page title.
     */
    public void refreshTitle()
    {
        // Before setSupportActionBar there is no action bar, so this does nothing then.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null)
            return;
        Customer shipTo = UserSessionManager.getSelectedShipTo();
        // With no selected ship-to the subtitle is cleared.
        actionBar.setSubtitle(shipTo != null ? shipTo.getName() : null);
    }

    /**
     * A new login or ship-to starts again from a fresh home page, so no page shows the old
     * customer's data.
     */
    @Override
    public void onUserChanged(UserSessionManager.LoginMode mode)
    {
        // super refreshes the drawer first, so the drawer already reflects the new user when the
        // home page is rebuilt below.
        super.onUserChanged(mode);
        refreshTitle();
        // Only a recalled session that already has a home page keeps its pages; every other login
        // mode, and a recall with no home page yet, resets.
        if (mode != UserSessionManager.LoginMode.RecalledSession
                || getSupportFragmentManager().findFragmentByTag("TAG_ROOT") == null)
            resetHome();
    }

    private void resetHome()
    {
        FragmentManager fm = getSupportFragmentManager();
        // Fragment commits are not allowed once the state is saved, so the reset is flagged for
        // onResume instead.
        if (fm.isStateSaved())
        {
            homeResetPending = true;
            return;
        }
        homeResetPending = false;
        // Popping with a null name and INCLUSIVE clears the whole back stack at once.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The fragment tagged TAG_ROOT is removed on its own after the pop; commitNow completes
        // the removal before the new root is set, so two fragments never share the tag.
        Fragment root = fm.findFragmentByTag("TAG_ROOT");
        if (root != null)
            fm.beginTransaction().remove(root).commitNow();
        getNavigator().setRootPage(new DrillListPage());
    }
}
