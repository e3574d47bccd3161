/*
 * Fills an order list header with the id, date, ship-to name, customer PO and total; the order
 * type decides which id and date are used. bind needs a non-null order, since each field reads it
 * directly.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import app.data.SettingsStore;
import app.util.NumberFormats;
import com.welviro.oetouch.managers.OrderManager;
import com.welviro.oetouch.model.Order;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

import java.util.Date;

public class OrderHeaderHolder extends OutletHolder {
    @UIOutlet(R.id.oid_view)
    private TextView orderIdView;

    @UIOutlet(R.id.date_view)
    private TextView dateView;

    @UIOutlet(R.id.cust_name_view)
    private TextView customerNameView;

    @UIOutlet(R.id.cust_po_view)
    private TextView customerPoView;

    @UIOutlet(R.id.total_view)
    private TextView totalView;

    /**
     * Taken from the view at construction and reused for every bind's format strings.
     */
    private Resources resources;

    public OrderHeaderHolder(View view) {
        super(view);
        this.resources = view.getResources();
    }

    public void bind(Order order, OrderManager.OrderType type) {
        int dateLabelId;
        Date date;
        // Bids show the order date under the bid label; every other type shows the ship date under
        // the ship label.
        if (OrderManager.OrderType.Bids == type) {
            dateLabelId = R.string.bid_date_label;
            date = order.getOrderDate();
        } else {
            dateLabelId = R.string.ship_date_label;
            date = order.getShipDate();
        }

        String shipDateValue;
        shipDateValue = resources.getString(dateLabelId,
                NumberFormats.formatDate(date));

        // Invoices show the release id and all other types show the order id.
        String oid = (type == OrderManager.OrderType.Invoices ?
                order.getOrderReleaseId() : order.getOrderId());
        orderIdView.setText(oid);
        dateView.setText(shipDateValue);

        customerNameView.setText(order.getShipToCustomerName());
        customerPoView.setText(resources.getString(R.string.cust_po_value,
                order.getCustomerPo()));
        
        double orderTotalPrice = order.getTotal();
        Context ctx = totalView.getContext();
        // Hidden pricing and a zero total both show the avail_call text, in different colors:
        // price color when hidden, not-available color for zero. Hidden pricing is checked first.
        // Only an exact zero counts, so 0.004 is still formatted as currency.
        if (SettingsStore.loadSettings(ctx).isHidePricing()) {
            totalView.setTextColor(UIUtils.getColor(ctx, R.color.app_price));
            totalView.setText(totalView.getContext().
                    getResources().getString(R.string.avail_call));
        } else if(orderTotalPrice == 0){
            totalView.setTextColor(UIUtils.getColor(ctx, R.color.app_not_avail));
            totalView.setText(totalView.getContext().
                    getResources().getString(R.string.avail_call));
        } else {
            totalView.setTextColor(UIUtils.getColor(ctx,R.color.app_price));
            totalView.setText(NumberFormats.formatCurrency(order.getTotal()));
        }
        // The PO label text is always set, even with an empty value, and is then hidden when the
        // PO is null or empty.
        customerPoView.setVisibility(StringUtils.isNullOrEmpty(order.getCustomerPo())
                ? View.GONE : View.VISIBLE);
    }
}
