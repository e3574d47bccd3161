/*
 * Shows an order release's subtotal, tax, freight, handling, discount and total, taken from the
 * release's order. A null release, or one without an order, shows zeros. When pricing is hidden,
 * read from settings on every call, all six fields show "---".
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import com.welviro.oetouch.model.Order;
import com.welviro.oetouch.model.OrderRelease;
import com.welviro.sdk.util.UIOutlet;
import com.inlinelectric.oetouch.R;

import app.data.SettingsStore;
import app.util.NumberFormats;

public class OrderTotalsHolder extends OutletHolder {

    @UIOutlet(R.id.ord_subtol_view)
    private TextView subtotalView;

    @UIOutlet(R.id.ord_tax_view)
    private TextView taxView;

    @UIOutlet(R.id.ord_freight_view)
    private TextView freightView;

    @UIOutlet(R.id.ord_handling_view)
    private TextView handlingView;

    @UIOutlet(R.id.ord_discount_view)
    private TextView discountView;

    @UIOutlet(R.id.ord_total_view)
    private TextView totalView;

    public OrderTotalsHolder(View view) {
        super(view);
    }

    public void bindTotals(OrderRelease release) {
        // The order is reached through the release; either being null leaves every amount at zero.
        Order order = (release != null ? release.getOrder() : null);
        double subtotal = 0.0,
               tax = 0.0,
               freight = 0.0,
               handling = 0.0,
               discount = 0.0,
               total = 0.0;

        if (order != null) {
            subtotal = order.getSubtotalAmount();
            tax = order.getTaxAmount();
            freight = order.getFreightAmount();
            handling = order.getHandlingAmount();
            discount = order.getDiscountAmount();
            total = order.getTotal();
        }

        if (SettingsStore.loadSettings(subtotalView.getContext()).isHidePricing()) {
            subtotalView.setText("---");
            taxView.setText("---");
            freightView.setText("---");
            handlingView.setText("---");
            totalView.setText("---");
            discountView.setText("---");
        } else {
            // Each amount is formatted as stored. The discount keeps its sign, and the total is
            // not recomputed from the parts.
            subtotalView.setText(NumberFormats.formatCurrency(subtotal));
            taxView.setText(NumberFormats.formatCurrency(tax));
            freightView.setText(NumberFormats.formatCurrency(freight));
            handlingView.setText(NumberFormats.formatCurrency(handling));
            totalView.setText(NumberFormats.formatCurrency(total));
            discountView.setText(NumberFormats.formatCurrency(discount));
        }
    }
}
