/*
 * Lists the A/R invoices for one customer type and as-of date, which the caller supplies through
 * setSearchParams before pushing the page. onCreateLoader builds an ARInvoices order search from
 * those two fields. The results fill an ItemAdapter, whose rows are drawn by InvoiceViewHolder,
 * and also set a count label. The content host switches between loading, content, error and empty
 * states around the load. Both search fields are saved and restored with the instance state and
 * default to ship-to and now. Tapping an invoice opens its order detail, except for order ids
 * starting with "C".
 */
package app.screens;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welviro.oetouch.managers.ARManager.CustomerType;
import com.welviro.oetouch.managers.OrderManager;
import com.welviro.oetouch.managers.OrderManager.OrderSearchInfo;
import com.welviro.oetouch.managers.OrderManager.OrderType;
import com.welviro.oetouch.managers.OrderManager.SearchType;
import com.welviro.oetouch.model.Order;
import com.welviro.oetouch.model.SalespersonSettings;
import com.welviro.oetouch.ui.ApplicationPage;
import com.welviro.oetouch.ui.OrderDetailFragment;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.ui.views.ContentHost;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

import app.data.SettingsStore;
import toolbar.ToolbarConfig;
import app.ui.OutletHolder;
import app.ui.list.ItemAdapter;
import app.util.NumberFormats;

import java.util.Date;
import java.util.List;

public class ArInvoicesFragment extends ApplicationPage
	implements LoaderCallbacks<List<Order>>,
        AdapterView.OnItemClickListener {

	@UIOutlet(R.id.search_text_label) private TextView searchTextLabel;
	@UIOutlet(R.id.list_view) private ListView listView;
    @UIOutlet(R.id.search_count_label) private TextView countLabel;

	private ItemAdapter<Order> adapter;
    /**
     * Package-private fields set by setSearchParams. onCreate replaces them with saved values when
     * a state bundle exists, and fills in defaults only where they are still null.
     */
    CustomerType custType;
    Date asOfDate;

    private ItemAdapter<Order> createAdapter() {
        return new ItemAdapter<Order>(getActivity(), R.layout.list_item_ar_inv, new ItemAdapter.ViewBinder<Order>() {
            @Override public void bindView(View view, Order item, boolean dropDownInflated) {
                // The holder is cached on the row view's tag, so outlets are bound once for each
                // recycled view.
                InvoiceViewHolder cvh = InvoiceViewHolder.from(view);
                cvh.bind(item, getResources());
            }
        });
    }

    /**
     * The count is passed twice: once to choose the plural form and once as the format argument.
     */
    private void updateCount(int count) {
        // generate a string for the number of orders found
        String msg = UIUtils.getQuantityString(getResources(),
            R.plurals.orders_found, R.string.no_orders_found, count, count);
        // update the control
        countLabel.setText(msg);
        // The label is hidden for a count of zero or less, so it shows only when invoices were
        // found.
        countLabel.setVisibility((count <= 0) ? View.GONE : View.VISIBLE);
    }

    //region Contract overrides

    @Override
    protected void configureToolbar(ToolbarConfig tbc) {
        tbc.setTitle(R.string.title_ar_invoices);
    }

	@Override public void onLoadFinished(@NonNull Loader<List<Order>> loader, List<Order> results) {
		// On failure the list is emptied and the count reset, so stale rows from an earlier load
		// are not shown under the error.
		if (NovoLoader.loadSucceeded(loader)) {
			adapter.setItems(results);
            updateCount(CollectionUtils.itemCount(results));
			getContentHost().showContent();
		} else {
			adapter.setItems(null);
            updateCount(0);
			getContentHost().showError();
		}
	}

    /**
     * Must be called before the page is pushed, because the loader reads these fields in
     * onCreateLoader; onCreate keeps them since it only fills in nulls.
     */
    public void setSearchParams(CustomerType ctype, Date date) {
        this.custType = ctype;
        this.asOfDate = date;
    }

	@Override @NonNull public Loader<List<Order>> onCreateLoader(int loaderId, Bundle loaderArgs) {
		getContentHost().showLoading();
        OrderSearchInfo sc = new OrderSearchInfo();
        // Both the order type and the search type are fixed, so only the customer type and the
        // as-of date vary between searches.
        sc.orderType = OrderType.ARInvoices;
        sc.searchType = SearchType.All;
        sc.arCustomerType = custType;
        sc.arAsOfDate = asOfDate;
		return OrderManager.orderSearchLoader(getActivity(), sc);
	}

	/**
	 * On reset the list and count are cleared but the content state is shown, not the loading
	 * state.
	 */
	@Override public void onLoaderReset(@NonNull Loader<List<Order>> loader) {
		getContentHost().showContent();
		adapter.setItems(null);
        updateCount(0);
	}

    //endregion

	//region Fragment overrides

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// start the loader
		getLoaderManager().initLoader(0, null, this);
	}

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String ctypeName = savedInstanceState.getString("cust-type");
            if (!StringUtils.isNullOrEmpty(ctypeName))
                custType = com.welviro.oetouch.managers.ARManager.CustomerType.valueOf(ctypeName);
            long millis = savedInstanceState.getLong("asof-date", 0L);
            if (millis > 0L)
                asOfDate = new Date(millis);
        }
        if (custType == null)
            custType = com.welviro.oetouch.managers.ARManager.CustomerType.ShipTo;
        if (asOfDate == null)
            asOfDate = new Date();
    }

	@Override public android.view.View onCreateView(@NonNull android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
		View result = inflateViewWithContentHost(inflater, container, R.layout.page_search, R.id.content_host);
		// The shared search layout has a search-text label that this page hides, because no text
		// search happens here.
		searchTextLabel.setVisibility(View.GONE);
		adapter = createAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		// now initialize the content host
        ContentHost contentHost = getContentHost();
        contentHost.setEmptyCaption(R.string.no_orders_found);
		contentHost.setErrorCaption(R.string.msg_order_search_error);
		// Links the content host to the adapter, which it can use to tell an empty list apart from
		// content.
		contentHost.setContentSource(adapter);
		
		return result;
	}

    @Override 
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// Negative ids are skipped before the item is looked up.
		if (id < 0) return;
        Order item = (Order) listView.getItemAtPosition(position);
		if (item != null) {
            String oid = item.getOrderId();
            // Order ids starting with "C" stay in the list but do not open a detail page.
            if (oid.startsWith("C"))
                return;
			// open the order detail screen
			OrderDetailFragment page = new OrderDetailFragment();
            // The detail page is opened as an invoice, using both the order id and the release id.
            page.setOrderArgs(item.getOrderId(), item.getOrderReleaseId(), OrderManager.OrderType.Invoices, false);
			getNavigator().pushPageFromCurrent(page);
		}
	}

    @Override public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (custType != null)
            savedInstanceState.putString("cust-type", custType.toString());
        if (asOfDate != null)
            savedInstanceState.putLong("asof-date", asOfDate.getTime());
    }

	//endregion

    //region Invoice view holder

    private static class InvoiceViewHolder extends OutletHolder {

        @UIOutlet(R.id.oid_view) private TextView orderIdView;
        @UIOutlet(R.id.ship_date_view) private TextView shipDateView;
        @UIOutlet(R.id.cust_name_view) private TextView custNameView;
        @UIOutlet(R.id.cust_po_view) private TextView custPoView;
        @UIOutlet(R.id.total_label) private TextView totalLabel;
        @UIOutlet(R.id.total_view) private TextView totalView;
        @UIOutlet(R.id.balance_label) private TextView balanceLabel;
        @UIOutlet(R.id.balance_view) private TextView balanceView;
        @UIOutlet(R.id.age_view) private TextView ageView;

        private Context context;

        public static InvoiceViewHolder from(View listItemView) {
            // Returns the holder already stored on the view, or creates one and stores it for
            // reuse.
            InvoiceViewHolder result = (InvoiceViewHolder) listItemView.getTag();
            if (result == null) {
                result = new InvoiceViewHolder(listItemView);
                listItemView.setTag(result);
            }
            return result;
        }

        public InvoiceViewHolder(View view) {
            super(view);
            this.context = view.getContext();
        }

        /**
         * Maps the age bucket to a short label, a text color and a background tint, all as color
         * resource ids. Future ages are also shown disabled. A null age leaves text null, which
         * hides the view.
         */
        private void bindAge(Order.ArAge arAge) {
            String text = null;
            int color = android.R.color.black;
            int bgColor = 0;
            boolean enabled = true;

            if (arAge != null) {
                switch (arAge) {
                    case Current:
                        text = "C";
                        bgColor = R.color.age_current;
                        break;
                    case Thirty:
                        text = "30";
                        bgColor = R.color.age_thirty;
                        break;
                    case Sixty:
                        text = "60";
                        bgColor = R.color.age_sixty;
                        break;
                    case Ninety:
                        text = "90";
                        bgColor = R.color.age_ninety;
                        color = android.R.color.white;
                        break;
                    case OneTwenty:
                        text = "120";
                        bgColor = R.color.age_onetwenty;
                        color = android.R.color.white;
                        break;
                    case Future:
                        text = "F";
                        bgColor = R.color.age_future;
                        color = android.R.color.black;
                        enabled = false;
                        break;
                }
            }

            if (!StringUtils.isNullOrEmpty(text)) {
                ageView.setVisibility(View.VISIBLE);
                ageView.setText(text);
                ageView.setTextColor(UIUtils.getColor(context, color));
                ageView.setEnabled(enabled);
                Drawable icon = ageView.getBackground();
                // Tints the view's existing background rather than replacing it, so the badge
                // shape stays and only its color changes.
                ageView.setBackgroundDrawable(UIUtils.tintDrawable(context, icon, bgColor));
            } else {
                ageView.setVisibility(View.GONE);
            }
        }

        private void bindCustPo(String custPo, Resources res) {
            // The view is collapsed when there is no PO, so rows without one have no blank line.
            if (!StringUtils.isNullOrEmpty(custPo)) {
                custPoView.setVisibility(View.VISIBLE);
                custPoView.setText(res.getString(R.string.cust_po_value, custPo));
            } else {
                custPoView.setVisibility(View.GONE);
            }
        }

        /**
         * A null order binds empty text and zero amounts instead of failing.
         */
        public void bind(Order order, Resources res) {
            String orderId = null;
            Date shipDate = null;
            String custName = null;
            String ponum = null;
            double amt = 0;
            Order.ArAge arAge = null;
            double bal = 0;
            if (order != null) {
                // The release id is what appears in the order id view; the plain order id is used
                // only by onItemClick.
                orderId = order.getOrderReleaseId();
                shipDate = order.getShipDate();
                custName = order.getShipToCustomerName();
                ponum = order.getCustomerPo();
                amt = order.getTotal();
                arAge = order.getArAge();
                bal = order.getBalance();
            }

            orderIdView.setText(orderId);
            shipDateView.setText(res.getString(R.string.ship_date_label, NumberFormats.formatDate(shipDate)));
            custNameView.setText(custName);
            totalView.setText(NumberFormats.formatCurrency(amt));
            bindCustPo(ponum, res);
            bindAge(arAge);
            balanceView.setText(NumberFormats.formatCurrency(bal));

            // show / hide pricing elements (total and balance)
            SalespersonSettings sm = SettingsStore.loadSettings(this.context);
            // The settings are loaded again for every bound row, and a true flag hides both the
            // total and balance labels and values.
            boolean hidePrices = sm.isHidePricing();
            // This branch only hides the views and never sets them visible again.
            if (hidePrices == true) {
                totalLabel.setVisibility(View.GONE);
                totalView.setVisibility(View.GONE);
                balanceLabel.setVisibility(View.GONE);
                balanceView.setVisibility(View.GONE);
            }
        }

    }

    //endregion

}
