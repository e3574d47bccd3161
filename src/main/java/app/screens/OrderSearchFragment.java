/*
 * Lists order search results for the criteria held in an OrderSearchInfo and lets the user sort
 * them or open one. Loading goes through loader 0: onCreateLoader builds an order search from
 * searchInfo, and onLoadFinished stores the list, sorts it in place with OrderComparator on
 * sortKey, and hands it to the adapter and the count label. When searchInfo.showClosed is set,
 * loadOrders launches the barcode scanner instead, and a scanned text becomes searchText and
 * forces a reload. The nested sort dialog writes the chosen key back into this page and re-sorts.
 * searchInfo must exist before onCreateView reads it, which onCreate guarantees by restoring or
 * creating it.
 */
package app.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welviro.oetouch.managers.OrderManager;
import com.welviro.oetouch.managers.OrderManager.OrderSearchInfo;
import com.welviro.oetouch.model.Order;
import com.welviro.oetouch.ui.ApplicationPage;
import com.welviro.oetouch.ui.BarcodeCaptureActivity;
import com.welviro.oetouch.ui.MainActivity;
import com.welviro.oetouch.ui.OrderDetailFragment;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.ui.views.ContentHost;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

import app.ui.list.ItemAdapter;
import barcode.BarcodeResult;
import app.ui.OrderHeaderHolder;
import menu.ActionMenuConfig;
import menu.MenuBundleProvider;
import toolbar.ToolbarConfig;
import app.util.OrderComparator;
import app.util.OrderComparator.SortKey;

import java.util.Collections;
import java.util.List;

public class OrderSearchFragment extends ApplicationPage implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<List<Order>> {

    @UIOutlet(R.id.search_text_label)
    private TextView searchTextLabel;

    @UIOutlet(R.id.search_count_label)
    private TextView searchCountLabel;

    @UIOutlet(R.id.list_view)
    private ListView listView;

    private ItemAdapter<Order> adapter;
    /**
     * Set in onCreate from the saved bundle or as a fresh instance, and replaced by updateSearch;
     * its orderType picks the labels and is passed to row binding and to the detail page.
     */
    private OrderSearchInfo searchInfo;
    /**
     * Last loaded result list, sorted in place by applySort; null before the first load and after
     * a loader reset.
     */
    private List<Order> orders;

    /**
     * Saved under "sort_by" by its enum name and restored with SortKey.valueOf.
     */
    private SortKey sortKey = SortKey.OrderNumber;


    /**
     * With force true, restartLoader makes a loader that already holds results query again with
     * the current searchInfo; with false, initLoader reuses an existing loader's data.
     */
    private void loadOrders(boolean force) {

        if (searchInfo == null) {
            return;
        }

        // A pending scan request opens the barcode scanner instead of loading.
        if (searchInfo.showClosed) {
            // The flag is cleared first so that the next call, such as the forced reload after a
            // scan, loads instead of opening the scanner again.
            searchInfo.showClosed = false;
            startBarcodeScan();
            return;
        }

        LoaderManager loaderMgr = getLoaderManager();
        if (force) {
            loaderMgr.restartLoader(0, null, this);
        } else {
            loaderMgr.initLoader(0, null, this);
        }
        updateTitle();
    }


    private ItemAdapter<Order> createAdapter() {
        return new ItemAdapter<>(getActivity(), R.layout.list_item_order_result, new ItemAdapter.ViewBinder<Order>() {
            @Override
            public void bindView(View view, Order order, boolean dropDownInflated) {

                // Rows are recycled, so the holder is created once per view and cached in its tag.
                OrderHeaderHolder holder = (OrderHeaderHolder) view.getTag();

                if (holder == null) {
                    holder = new OrderHeaderHolder(view);
                    view.setTag(holder);
                }

                // searchInfo is read at bind time, so rows follow the current order type after
                // updateSearch.
                holder.bind(order, searchInfo.orderType);
            }
        });
    }

    private void startBarcodeScan() {

        Intent intent = new Intent(getActivity(), BarcodeCaptureActivity.class);
        startActivityForResult(intent, 0);
    }


    /**
     * Called on load completion, loader reset and sort-dialog selection. It sorts the list only
     * when it has items, then always passes it to the adapter, possibly as null, and refreshes the
     * count, which is 0 for a null or empty list.
     */
    private void applySort() {

        int orderCount = 0;

        if (CollectionUtils.hasItems(orders)) {
            Collections.sort(orders, new OrderComparator(sortKey));
            orderCount = orders.size();
        }

        adapter.setItems(orders);
        updateCountLabel(orderCount);
    }

    private void showSortDialog() {

        SortDialogFragment dlg = new SortDialogFragment();
        dlg.setSortKey(sortKey);
        dlg.show(getFragmentManager(), "SEL_SORTBY");
    }


    /**
     * Picks the plural and no-match strings by order type, and every type other than Bids and
     * Invoices shares the generic order strings. The count is passed twice, once to choose the
     * plural form and once as the format argument; for example, 3 gives the plural text formatted
     * with 3.
     */
    private void updateCountLabel(int orderCount) {

        int formatId, noMatchId;

        switch (searchInfo.orderType) {
            case Bids:
                formatId = R.plurals.bids_found;
                noMatchId = R.string.no_bids_found;
                break;

            case Invoices:
                formatId = R.plurals.inv_found;
                noMatchId = R.string.no_inv_found;
                break;

            default:
                formatId = R.plurals.orders_found;
                noMatchId = R.string.no_orders_found;
                break;
        }

        Resources r = getResources();
        String statusText = UIUtils.getQuantityString(r, formatId, noMatchId, orderCount, orderCount);

        searchCountLabel.setText(statusText);
        // The label is hidden when nothing matched.
        searchCountLabel.setVisibility(orderCount == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * With showHidden set, the label is hidden and configureToolbar names the order type in the
     * title instead. Otherwise the label shows the search text, or an order-type caption when that
     * text is empty.
     */
    private void updateTitle() {

        if (searchInfo.showHidden) {
            searchTextLabel.setVisibility(View.GONE);
        } else {

            searchTextLabel.setVisibility(View.VISIBLE);

            if (!StringUtils.isNullOrEmpty(searchInfo.searchText)) {
                searchTextLabel.setText(searchInfo.searchText);
            } else {

                int labelId;

                switch (searchInfo.orderType) {
                    case Bids:
                        labelId = R.string.order_type_bids;
                        break;

                    case Invoices:
                        labelId = R.string.order_type_inv;
                        break;

                    case Open:
                        labelId = R.string.order_type_open;
                        break;

                    default:
                        labelId = R.string.title_order_search;
                        break;
                }

                searchTextLabel.setText(labelId);
            }
        }
    }

    @Override
    protected void configureToolbar(ToolbarConfig toolbarConfig) {

        int titleId = R.string.title_order_search;

        // searchInfo may still be null here, so it is checked; only with showHidden does the title
        // name the order type, and otherwise the generic search title stays.
        if (searchInfo != null && searchInfo.showHidden) {

            switch (searchInfo.orderType) {
                case Bids:
                    titleId = R.string.order_type_bids;
                    break;

                case Invoices:
                    titleId = R.string.order_type_inv;
                    break;

                case Open:
                    titleId = R.string.order_type_open;
                    break;

                default:
                    break;
            }
        }

        toolbarConfig.setTitle(titleId);
        toolbarConfig.setMenu(R.menu.search_sort);

        // The provider runs later, so the menu receives whatever searchInfo is current at that
        // time rather than at toolbar setup.
        toolbarConfig.setMenuBundle(ActionMenuConfig.MenuKind.Orders, new MenuBundleProvider() {
            @Override
            public Bundle provide() {
                Bundle extras = new Bundle();
                extras.putParcelable("order_search_info", searchInfo);
                return extras;
            }
        });
    }

    @NonNull
    @Override
    public Loader<List<Order>> onCreateLoader(int id, Bundle args) {

        // The loading state is shown whenever a new loader is created, including forced restarts.
        getContentHost().showLoading();

        return OrderManager.orderSearchLoader(getActivity(), searchInfo);
    }


    @Override
    public void onLoadFinished(@NonNull Loader<List<Order>> loader, List<Order> orders) {

        // On failure the previous orders list and adapter contents stay as they were, and only the
        // error state is shown.
        if (NovoLoader.loadSucceeded(loader)) {
            this.orders = orders;
            applySort();
            getContentHost().showContent();
        } else {
            getContentHost().showError();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs without force, so a retained loader redelivers its results instead
        // of searching again.
        loadOrders(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful scan with non-empty text changes the search; a cancelled scan leaves
        // the previous state, with showClosed already cleared by loadOrders.
        switch (resultCode) {
            case Activity.RESULT_OK:
                BarcodeResult barcode = BarcodeResult.fromIntent(data);

                if (barcode != null) {
                    String text = barcode.getText();

                    if (!StringUtils.isNullOrEmpty(text)) {
                        searchInfo.showClosed = false;
                        searchInfo.searchText = text;

                        // force is true, so an existing loader is restarted and the scanned text
                        // is queried.
                        loadOrders(true);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores what onSaveInstanceState wrote; a missing or empty "sort_by" keeps the
        // OrderNumber default.
        if (savedInstanceState != null) {
            String sortKeyCode = savedInstanceState.getString("sort_by");
            if (!StringUtils.isNullOrEmpty(sortKeyCode)) {
                sortKey = SortKey.valueOf(sortKeyCode);
            }
            searchInfo = savedInstanceState.getParcelable("search_info");
        }

        // onCreateView, updateTitle and updateCountLabel read searchInfo without checking it, so
        // it must not be null after this point.
        if (searchInfo == null) {
            searchInfo = new OrderSearchInfo();
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflateViewWithContentHost(inflater, container, R.layout.page_search, R.id.content_host);

        adapter = createAdapter();
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        int emptyId;

        // The empty caption uses the same order-type grouping as the count label.
        switch (searchInfo.orderType) {
            case Bids:
                emptyId = R.string.no_bids_found;
                break;

            case Invoices:
                emptyId = R.string.no_inv_found;
                break;

            default:
                emptyId = R.string.no_orders_found;
        }

        ContentHost contentHost = getContentHost();
        contentHost.setEmptyCaption(emptyId);
        contentHost.setErrorCaption(R.string.msg_order_search_error);
        contentHost.setContentSource(adapter);

        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Rows with a negative id are skipped before the item lookup.
        if (id < 0) {
            return;
        }

        Order order = (Order) listView.getItemAtPosition(position);

        if (order != null) {
            OrderDetailFragment frag = new OrderDetailFragment();
            frag.setOrderArgs(order.getOrderId(), order.getOrderReleaseId(), searchInfo.orderType, false);

            getNavigator().pushPageFromCurrent(frag);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() != R.id.menu_sort) {
            return super.onOptionsItemSelected(item);
        }

        showSortDialog();
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("sort_by", sortKey.toString());

        if (searchInfo != null) {
            outState.putParcelable("search_info", searchInfo);
        }
    }

    /**
     * Takes new criteria from outside the page. Before the view exists only the field is set, and
     * onActivityCreated performs the first load; after that, the loader is forced to restart.
     */
    public void updateSearch(OrderSearchInfo searchInfo) {

        this.searchInfo = searchInfo;

        if (listView != null) {
            loadOrders(true);
        }
    }

    /**
     * Drops the data the loader held: orders becomes null, and applySort empties the adapter and
     * hides the count label.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<List<Order>> loader) {

        getContentHost().showContent();

        orders = null;
        applySort();
    }


    /**
     * Single-choice sort picker that holds no reference to the page. onClick finds the current
     * page through MainActivity's navigator and acts only when that page is an
     * OrderSearchFragment, so it still works after the dialog is recreated.
     */
    public static class SortDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

        /**
         * Overwritten through setSortKey before show, and restored from "sort_by" after
         * recreation.
         */
        private SortKey sortKey = SortKey.CustPO;

        public void setSortKey(SortKey sortBy) {
            sortKey = sortBy;
        }


        @Override
        public void onClick(DialogInterface dialog, int which) {

            // Always dismiss the dialog.
            dialog.dismiss();

            FragmentActivity activity = getActivity();
            if (!(activity instanceof MainActivity)) {
                return;
            }

            MainActivity mainActivity = (MainActivity) activity;
            ApplicationPage currentPage = mainActivity.getNavigator().getCurrentPage();

            if (!(currentPage instanceof OrderSearchFragment)) {
                return;
            }

            OrderSearchFragment searchFrag = (OrderSearchFragment) currentPage;

            SortKey selectedKey = null;

            // The clicked index is matched against each SortKey's code, so the string array order
            // must follow those codes; an index with no matching code is ignored.
            for (SortKey sortKey : SortKey.values()) {

                if (sortKey.getCode() == which) {
                    selectedKey = sortKey;
                    break;
                }
            }

            if (selectedKey == null) {
                return;
            }

            // Sets the page's private field directly, which a nested class may do, and re-sorts
            // the loaded list without reloading it.
            searchFrag.sortKey = selectedKey;
            searchFrag.applySort();
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            if (savedInstanceState != null) {
                sortKey = SortKey.valueOf(savedInstanceState.getString("sort_by"));
            }

            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getActivity());

            // The preselected row is the current key's code, the same index scheme that onClick
            // maps back.
            dlgBuilder.setTitle(R.string.action_sortby).setSingleChoiceItems(R.array.ord_search_sortbys, sortKey.getCode(), this);

            return dlgBuilder.create();
        }


        @Override
        public void onSaveInstanceState(@NonNull Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString("sort_by", sortKey.toString());
        }
    }
}
