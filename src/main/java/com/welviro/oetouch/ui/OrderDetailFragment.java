/*
 * The page is given its ids through setOrderArgs before it is shown, and onCreate reads them back
 * from saved state when the page is recreated. onCreateView builds the list with a header and
 * footer and binds an empty state. onActivityCreated then starts loader 0, whose result is stored
 * in release and bound to the views. setupDefaultToolbar is called again after every load so that
 * configureToolbar can choose a menu from the new release. Menu actions start tasks or the editor,
 * and their results come back through onTaskFinished or onActivityResult. A saved edit restarts
 * the loader.
 */
package com.welviro.oetouch.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.OrderLineAdapter;
import app.dialogs.OrderLineCommentsDialog;
import app.navigation.NavigationRequest;
import app.navigation.PageId;
import app.screens.EmailOrderFragment;
import app.ui.OrderHeaderHolder;
import app.ui.OrderTotalsHolder;
import app.util.NumberFormats;
import toolbar.ToolbarConfig;
import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.managers.OrderManager;
import com.welviro.oetouch.managers.OrderManager.OrderType;
import com.welviro.oetouch.model.Order;
import com.welviro.oetouch.model.OrderLine;
import com.welviro.oetouch.model.OrderRelease;
import com.welviro.oetouch.model.ShipmentTrackingInfo;
import com.welviro.oetouch.ui.orderedit.OrderEditActivity;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

import java.util.List;

/**
 * Shows one release of an order, bid or invoice: the header, its lines, the totals and any
 * shipment tracking. From here the order can be e-mailed, printed, copied into the cart and, for
 * open orders and bids the server lets change, edited. The loader with id 0 fetches the release;
 * task ids 1 (print) and 2 (copy to cart) route results through onTaskFinished.
 */
public class OrderDetailFragment extends ApplicationPage implements LoaderManager.LoaderCallbacks<OrderRelease>,
        TaskManager.TaskManagerCallbacks, AdapterView.OnItemClickListener, OrderLineAdapter.ItemClickListener
{
    /**
     * onActivityResult matches this code, and only a RESULT_OK for it reloads the release.
     */
    private static final int REQUEST_EDIT_ORDER = 1;

    @UIOutlet(R.id.list_view) private ListView listView;

    private String orderId;
    private String releaseId;
    /**
     * Null until onCreate fills it, and onCreate falls back to Open when neither the arguments nor
     * the saved state give a type.
     */
    private OrderType orderType;
    /**
     * Set when the page opens right after the order was submitted: it then shows the submitted
     * banner, and leaving it returns home (see runCommand).
     */
    private boolean submitted;

    /**
     * Null before the first load and after a failed load or a reset; the menu and the copy and
     * edit actions check for it.
     */
    private OrderRelease release;
    private OrderLineAdapter adapter;
    private View headerView;
    private OrderHeaderHolder headerHolder;
    private OrderTotalsHolder totalsHolder;
    private DetailViews detailViews;

    public void setOrderArgs(String orderId, String releaseId, OrderType orderType, boolean submitted)
    {
        this.orderId = orderId;
        this.releaseId = releaseId;
        this.orderType = orderType;
        this.submitted = submitted;
    }

    /**
     * For example, a loaded Invoices release whose order allows editing still gives false, while
     * the same order as Open gives true.
     */
    private boolean isEditable()
    {
        Order order = release != null ? release.getOrder() : null;
        if (order == null || order.isEditNotAllowed())
            return false;
        // Invoices are closed; only open orders and bids can change.
        return orderType == OrderType.Open || orderType == OrderType.Bids;
    }

    /**
     * Approving a bid runs through the order editor, so the bid must also be editable.
     */
    private boolean canApproveBid()
    {
        // A true result from isEditable proves that release and its order are non-null, so
        // getOrder below returns an order.
        if (orderType != OrderType.Bids || !isEditable())
            return false;
        Order order = release.getOrder();
        return order.isAllowQuoteApproval() && !order.isExpiredBid();
    }

    /**
     * Can be called with a null release: the header is hidden, and the totals holder and the
     * shipment rows get null. It uses the views built in onCreateView, so it must not run before
     * them.
     */
    private void bindRelease()
    {
        adapter.setRelease(release);

        Order order = release != null ? release.getOrder() : null;
        if (order != null)
        {
            headerView.setVisibility(View.VISIBLE);
            headerHolder.bind(order, orderType);
            detailViews.bind(order);
        }
        else
        {
            headerView.setVisibility(View.GONE);
        }
        // Totals are bound even when there is no release, so a failed load also clears old
        // figures.
        totalsHolder.bindTotals(release);
        detailViews.bindShipments(order != null ? order.getShipments() : null);
    }

    private void openShipmentTracking(ShipmentTrackingInfo info)
    {
        // Rows without a URL get no click listener, so this only guards direct calls.
        if (StringUtils.isNullOrEmpty(info.getUrl()))
            return;

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.getUrl()));
        // startActivity throws ActivityNotFoundException when nothing handles the URL, so a toast
        // is shown instead.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null)
            startActivity(intent);
        else
            showToastResource(R.string.msg_no_tracking_app);
    }

    private void startEmail()
    {
        EmailOrderFragment page = new EmailOrderFragment();
        page.setOrderId(orderId);
        getNavigator().pushPageFromCurrent(page);
    }

    private void startPrint()
    {
        // Task id 1 routes to onPrintFinished, which clears the loading state that is set here.
        NovoTask task = OrderManager.printOrderTask(getActivity(), orderId);
        getContentHost().showLoading();
        getTaskManager().startTask(task, 1);
    }

    private void startCopyToCart()
    {
        if (release == null)
            return;

        // Task id 2 routes to onCopyToCartFinished; the cart gets a repriced copy of the loaded
        // release.
        NovoTask task = CartManager.repriceOrder(release);
        getContentHost().showLoading();
        getTaskManager().startTask(task, 2);
    }

    private void startEdit(boolean approveBid)
    {
        if (release == null)
            return;

        Intent intent = new Intent(getActivity(), OrderEditActivity.class);
        // The editor receives the loaded release under "order_to_edit" and the approval flag under
        // "bid_approval".
        intent.putExtra("order_to_edit", release);
        intent.putExtra("bid_approval", approveBid);
        startActivityForResult(intent, REQUEST_EDIT_ORDER);
    }

    private void onPrintFinished(NovoTaskResult result)
    {
        // showContent comes before the outcome check, so the loading state ends on both success
        // and failure.
        getContentHost().showContent();
        if (result.succeeded())
            showToastResource(R.string.msg_order_printed);
        else
            OptionDialog.showErrorMessage(getFragmentManager(), R.string.title_print_error, result.getError());
    }

    private void onCopyToCartFinished(NovoTaskResult result)
    {
        getContentHost().showContent();
        // On success the page is left for the cart, which shows the copied lines.
        if (result.succeeded())
            getNavigator().navigateToPage(PageId.Cart);
        else
            OptionDialog.showErrorMessage(getFragmentManager(), R.string.title_add_to_cart_error, result.getError());
    }

    @Override
    protected void configureToolbar(ToolbarConfig config)
    {
        config.setTitle(R.string.title_order_detail);

        // The actions need the loaded release, so the menu appears once it is there.
        if (release == null)
            return;

        // canApproveBid implies isEditable, so it must be tested first, or a bid that can be
        // approved would only get the edit menu.
        if (canApproveBid())
            config.setMenu(R.menu.order_detail_bid);
        else if (isEditable())
            config.setMenu(R.menu.order_detail_edit);
        else
            config.setMenu(R.menu.order_detail);
    }

    @Override
    @NonNull
    public Loader<OrderRelease> onCreateLoader(int id, Bundle args)
    {
        // Without both ids no request is made and the loading state is never shown.
        if (StringUtils.isNullOrEmpty(orderId, releaseId))
            return NovoLoader.nullLoader(getContext());

        getContentHost().showLoading();
        return OrderManager.orderReleaseLoader(getActivity(), orderId, releaseId);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<OrderRelease> loader, OrderRelease data)
    {
        // Success needs both a successful loader and non-null data. Otherwise release is cleared,
        // so stale lines and menu actions from an earlier load disappear.
        if (NovoLoader.loadSucceeded(loader) && data != null)
        {
            release = data;
            bindRelease();
            getContentHost().showContent();
        }
        else
        {
            release = null;
            bindRelease();
            getContentHost().showError();
        }
        // Runs after both outcomes, so after a failure the menu falls back to the title only,
        // because release is null.
        setupDefaultToolbar();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<OrderRelease> loader)
    {
        // The page is left empty but showing content rather than an error, since a reset is not a
        // failed load.
        release = null;
        bindRelease();
        getContentHost().showContent();
    }

    @Override
    public void onTaskFinished(int taskId, NovoTaskResult result)
    {
        // The ids match those given in startPrint and startCopyToCart; results for any other id
        // are ignored.
        switch (taskId)
        {
            case 1:
                onPrintFinished(result);
                break;

            case 2:
                onCopyToCartFinished(result);
                break;
        }
    }

    /**
     * Taps on a line's note button open its comments and serial numbers.
     */
    @Override
    public void onItemClick(int position)
    {
        // This position comes from OrderLineAdapter's own callback, so it indexes the adapter
        // directly, with no header offset.
        OrderLine line = (OrderLine) adapter.getItem(position);
        if (line != null)
            OrderLineCommentsDialog.show(getFragmentManager(), line);
    }

    /**
     * Product rows open the product; comment and subtotal rows only have their note button.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Header and footer rows have a negative id.
        if (id < 0)
            return;

        // The row id is used as the adapter index, because the list position counts the header
        // row. For example, the first line has position 1 but id 0.
        OrderLine line = (OrderLine) adapter.getItem((int) id);
        // Comment and subtotal lines have no product to open.
        if (line == null || line.isOrderCommentLine() || line.isSubtotalLine())
            return;

        ProductDetailPage page = new ProductDetailPage();
        page.setProductArgs(line.getProductId(), null, null);
        page.setOrigin(ProductDetailPage.Origin.Order);
        getNavigator().pushPageFromCurrent(page);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_email_order:
                startEmail();
                return true;

            case R.id.menu_print_order:
                startPrint();
                return true;

            case R.id.menu_copy_to_cart:
                startCopyToCart();
                return true;

            case R.id.menu_edit_order:
                startEdit(false);
                return true;

            case R.id.menu_approve_bid:
                startEdit(true);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * After a submit, leaving this page returns home instead of to the review of the emptied cart.
     */
    @Override
    public void runCommand(NavigationRequest request)
    {
        // Only dismissing the current page is redirected; every other navigation request goes
        // through unchanged.
        if (submitted && request.getMode() == NavigationRequest.NavigationMode.DismissCurrent)
        {
            // The request is cancelled first, so the base class does not also dismiss the page on
            // top of going home.
            request.cancel();
            getNavigator().goBackToHome();
            return;
        }
        super.runCommand(request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A saved edit changes the release on the server, so it is fetched again.
        if (requestCode == REQUEST_EDIT_ORDER && resultCode == Activity.RESULT_OK)
            getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // initLoader reuses an existing loader 0 after a recreation and delivers its last result
        // instead of fetching again. It runs after onCreateView, so bindRelease finds its views.
        getLoaderManager().initLoader(0, null, this);
        // Connects this page to the results of tasks 1 and 2.
        getTaskManager().initManagerCallbacks(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // setOrderArgs is not called again when the page is recreated.
        if (savedInstanceState != null)
        {
            // These keys mirror those written in onSaveInstanceState.
            orderId = savedInstanceState.getString("order_id");
            releaseId = savedInstanceState.getString("release_id");
            String typeName = savedInstanceState.getString("order_type");
            // onSaveInstanceState writes orderType.name(), so valueOf gets back the same constant;
            // a missing key leaves the type unset.
            if (!StringUtils.isNullOrEmpty(typeName))
                orderType = OrderType.valueOf(typeName);
            submitted = savedInstanceState.getBoolean("submitted", false);
        }
        // An unknown type is treated as Open, which isEditable allows to change.
        if (orderType == null)
            orderType = OrderType.Open;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // listView must be set by this call, because it is used as the parent right below.
        View view = inflateViewWithContentHost(inflater, container, R.layout.page_order_detail, R.id.content_host);

        // Inflating with the list as parent but not attached gives the header correct layout
        // parameters without adding it yet.
        headerView = inflater.inflate(R.layout.view_order_detail_header, listView, false);
        headerHolder = new OrderHeaderHolder(headerView);
        View footerView = inflater.inflate(R.layout.view_order_detail_footer, listView, false);
        totalsHolder = new OrderTotalsHolder(footerView);
        detailViews = new DetailViews(headerView, footerView);

        // Header and footer are not selectable and carry no data, and their row id is negative,
        // which onItemClick skips.
        listView.addHeaderView(headerView, null, false);
        listView.addFooterView(footerView, null, false);

        // Passing this as the item listener routes note-button taps to onItemClick(int).
        adapter = new OrderLineAdapter(getActivity(), getPresenter(), this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        getContentHost().setErrorCaption(R.string.msg_order_detail_error);

        // The submitted banner is set only here, since submitted never changes after onCreate.
        detailViews.submittedView.setVisibility(submitted ? View.VISIBLE : View.GONE);
        // On first creation release is still null, so the header stays hidden until the loader
        // delivers.
        bindRelease();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Null ids are not written, and onCreate then reads them back as null.
        if (orderId != null)
            outState.putString("order_id", orderId);
        if (releaseId != null)
            outState.putString("release_id", releaseId);
        if (orderType != null)
            outState.putString("order_type", orderType.name());
        outState.putBoolean("submitted", submitted);
    }

    /**
     * The header fields OrderHeaderHolder does not cover, and the shipment rows of the footer.
     */
    private class DetailViews
    {
        /**
         * These fields are filled from the header by connectUIOutlets in the constructor.
         */
        @UIOutlet(R.id.submitted_view) TextView submittedView;
        @UIOutlet(R.id.status_view) TextView statusView;
        @UIOutlet(R.id.ship_via_view) TextView shipViaView;
        @UIOutlet(R.id.ordered_by_view) TextView orderedByView;
        @UIOutlet(R.id.required_date_view) TextView requiredDateView;
        @UIOutlet(R.id.instrs_view) TextView instrsView;
        // The footer's views are looked up directly, since an outlet binding fails as a whole
        // when one of its views is missing from the layout it is given.
        final TextView shipmentsLabel;
        final LinearLayout shipmentsContainer;

        DetailViews(View header, View footer)
        {
            // Only the header is given to the outlet binding; the footer views are found by id
            // below.
            UIUtils.connectUIOutlets(header, this);
            shipmentsLabel = (TextView) footer.findViewById(R.id.shipments_label);
            shipmentsContainer = (LinearLayout) footer.findViewById(R.id.shipments_container);
        }

        /**
         * Hides the row for a null or empty value. Otherwise the value is put into the row's
         * format string, for example the status into order_status_value.
         */
        private void bindRow(TextView view, int formatId, String value)
        {
            if (StringUtils.isNullOrEmpty(value))
            {
                view.setVisibility(View.GONE);
            }
            else
            {
                view.setVisibility(View.VISIBLE);
                view.setText(getString(formatId, value));
            }
        }

        void bind(Order order)
        {
            bindRow(statusView, R.string.order_status_value, order.getOrderStatus());
            bindRow(shipViaView, R.string.ship_via_value, order.getShipVia());
            bindRow(orderedByView, R.string.ordered_by_value, order.getOrderedBy());
            // A missing requested date gives null, which hides the row instead of formatting a
            // null date.
            bindRow(requiredDateView, R.string.required_date_value,
                    order.getRequestedDate() != null ? NumberFormats.formatDate(order.getRequestedDate()) : null);
            bindRow(instrsView, R.string.ship_instrs_value, order.getShippingInstructions());
        }

        void bindShipments(List<ShipmentTrackingInfo> shipments)
        {
            // Clearing first keeps rows from piling up when bindRelease runs again after a reload
            // or reset.
            shipmentsContainer.removeAllViews();
            boolean any = CollectionUtils.hasItems(shipments);
            // A null or empty list hides the label and leaves the container empty.
            shipmentsLabel.setVisibility(any ? View.VISIBLE : View.GONE);
            if (!any)
                return;

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // info is final so each row's listener opens its own shipment.
            for (final ShipmentTrackingInfo info : shipments)
            {
                View row = inflater.inflate(R.layout.list_item_shipment, shipmentsContainer, false);
                TextView descView = (TextView) row.findViewById(R.id.shipment_desc_view);
                TextView numberView = (TextView) row.findViewById(R.id.shipment_number_view);

                descView.setText(StringUtils.firstNonEmpty(info.getDescription(), info.getType()));
                numberView.setText(info.getNumber());

                // Only rows with a tracking URL are clickable.
                if (!StringUtils.isNullOrEmpty(info.getUrl()))
                {
                    row.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            openShipmentTracking(info);
                        }
                    });
                }
                shipmentsContainer.addView(row);
            }
        }
    }
}
