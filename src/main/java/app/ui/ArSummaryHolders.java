/*
 * Binds an ARSummary to one of three summary layouts: aging buckets, credit, or deposits and
 * sales. Each static getter returns the holder cached in the view's tag, creating and tagging it
 * on first use, so callers keep only the ArSummaryBinder and call bind with fresh data or null.
 * Every bind reloads the settings from the view's context. When pricing is hidden, it shows "---"
 * in place of the amounts, and for credit also in place of the dates. Null data shows zero amounts
 * rather than blanks.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import app.data.SettingsStore;
import app.util.NumberFormats;
import com.welviro.oetouch.model.ARSummary;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.UIOutlet;
import com.inlinelectric.oetouch.R;

import java.util.Date;
import java.util.List;

public class ArSummaryHolders {
    /**
     * Caches the holder in the view tag so a recycled row reuses its linked outlets instead of
     * building a new holder on each call. A tag holding any other type makes the cast throw
     * ClassCastException.
     */
    public static ArSummaryBinder getAgingHolder(View view) {
        AgingSummaryHolder holder = (AgingSummaryHolder) view.getTag();
        if (holder == null) {
            holder = new AgingSummaryHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    /**
     * Same tag caching as the aging getter, so the tag must be null or a CreditSummaryHolder.
     */
    public static ArSummaryBinder getCreditHolder(View view) {
        CreditSummaryHolder holder = (CreditSummaryHolder) view.getTag();
        if (holder == null) {
            holder = new CreditSummaryHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    /**
     * Same tag caching again, so a view must not be shared between summary kinds, because each
     * getter casts the tag to its own type.
     */
    public static ArSummaryBinder getDepositHolder(View view) {
        DepositSummaryHolder holder = (DepositSummaryHolder) view.getTag();
        if (holder == null) {
            holder = new DepositSummaryHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    /**
     * A single bind entry lets callers fill any of the three layouts without knowing the private
     * holder type. Every implementation accepts null data.
     */
    public interface ArSummaryBinder {
        void bind(ARSummary data);
    }

    /**
     * Labels come from the summary's bucket names rather than fixed text, so the layout's label
     * text is replaced whenever names are supplied.
     */
    private static class AgingSummaryHolder extends OutletHolder implements ArSummaryBinder {

        @UIOutlet(R.id.future_label)
        private TextView futureLabelView;

        @UIOutlet(R.id.future_value)
        private TextView futureValueView;

        @UIOutlet(R.id.current_label)
        private TextView currentLabelView;

        @UIOutlet(R.id.current_value)
        private TextView currentValueView;

        @UIOutlet(R.id.thirty_label)
        private TextView thirtyLabelView;

        @UIOutlet(R.id.thirty_value)
        private TextView thirtyValueView;

        @UIOutlet( R.id.sixty_label)
        private TextView sixtyLabelView;

        @UIOutlet( R.id.sixty_value)
        private TextView sixtyValueView;

        @UIOutlet(R.id.ninety_label)
        private TextView ninetyLabelView;

        @UIOutlet( R.id.ninety_value)
        private TextView ninetyValueView;

        @UIOutlet( R.id.onetwenty_label )
        private TextView onetwentyLabelView;

        @UIOutlet( R.id.onetwenty_value )
        private TextView onetwentyValueView;

        @UIOutlet( R.id.total_value )
        private TextView totalView;

        public AgingSummaryHolder(View parentView) {
            super(parentView);
        }

        @Override
        public void bind(ARSummary data) {
            List<String> bucketNames = (data == null ? null : data.getArBucketNames());
            TextView[] labels = {futureLabelView, currentLabelView,
                thirtyLabelView, sixtyLabelView, ninetyLabelView, onetwentyLabelView};
            // With null data, bucketNames is null, so the loop depends on itemCount counting it as
            // zero. Names match labels by position. Names past six are dropped, and with fewer
            // names the remaining labels keep their previous text: four names set future through
            // sixty and leave ninety and onetwenty as they were.
            int nNames = CollectionUtils.itemCount(bucketNames);
            for (int i = 0; i < nNames && i < labels.length; i++) {
                labels[i].setText(bucketNames.get(i));
            }

            // Zero defaults make null data display as zero currency amounts instead of leaving the
            // previous row's values.
            double future = 0.0, current = 0.0, thirty = 0.0, sixty = 0.0,
                ninety = 0.0, onetwenty = 0.0, total = 0.0;
            if (data != null) {
                future = data.getFuture();
                current = data.getCurrent();
                thirty = data.getThirty();
                sixty = data.getSixty();
                ninety = data.getNinety();
                onetwenty = data.getOnetwenty();
                total = data.getTotal();
            }

            // Settings are loaded on every bind, so a change to hide pricing appears the next time
            // a row is bound. Labels stay visible and only the seven amounts become "---".
            if (SettingsStore.loadSettings(futureValueView.getContext()).isHidePricing()) {
                futureValueView.setText("---");
                currentValueView.setText("---");
                thirtyValueView.setText("---");
                sixtyValueView.setText("---");
                ninetyValueView.setText("---");
                onetwentyValueView.setText("---");
                totalView.setText("---");
            } else {
                futureValueView.setText(NumberFormats.formatCurrency(future));
                currentValueView.setText(NumberFormats.formatCurrency(current));
                thirtyValueView.setText(NumberFormats.formatCurrency(thirty));
                sixtyValueView.setText(NumberFormats.formatCurrency(sixty));
                ninetyValueView.setText(NumberFormats.formatCurrency(ninety));
                onetwentyValueView.setText(NumberFormats.formatCurrency(onetwenty));
                totalView.setText(NumberFormats.formatCurrency(total));
            }
        }
    }


    /**
     * Unlike the other two holders, this one leaves one field visible when pricing is hidden.
     */
    private static class DepositSummaryHolder extends OutletHolder implements ArSummaryBinder {

        @UIOutlet(R.id.deposits_value)
        private TextView depositsView;

        @UIOutlet(R.id.open_value)
        private TextView openOrdersView;

        @UIOutlet(R.id.mtd_sales_value)
        private TextView mtdSalesView;

        @UIOutlet(R.id.ytd_sales_value)
        private TextView ytdSalesView;

        @UIOutlet(R.id.days_to_pay_value)
        private TextView daysToPayView;

        public DepositSummaryHolder(View parentView) {
            super(parentView);
        }

        @Override
        public void bind(ARSummary data) {
            // Zero defaults cover null data, so every field is overwritten on a recycled view.
            double deposits = 0.0, openOrders = 0.0, mtdSales = 0.0, ytdSales=0.0,
                    daysToPay = 0.0;

            if (data != null) {
                deposits = data.getDeposits();
                openOrders = data.getOpenOrdersAmount();
                mtdSales = data.getMtdAmount();
                ytdSales = data.getYtdAmount();
                daysToPay = data.getDaysToPay();
            }

            // Only the four money values are masked. Days to pay is set after the branch, so it is
            // shown whether or not pricing is hidden.
            if (SettingsStore.loadSettings(depositsView.getContext()).isHidePricing()) {
                depositsView.setText("---");
                openOrdersView.setText("---");
                mtdSalesView.setText("---");
                ytdSalesView.setText("---");
            } else {
                depositsView.setText(NumberFormats.formatCurrency(deposits));
                openOrdersView.setText(NumberFormats.formatCurrency(openOrders));
                mtdSalesView.setText(NumberFormats.formatCurrency(mtdSales));
                ytdSalesView.setText(NumberFormats.formatCurrency(ytdSales));
            }
            // The cast truncates toward zero, so 12.9 days shows as 12 and -3.7 as -3.
            daysToPayView.setText(NumberFormats.formatIntCount((int) daysToPay));
        }
    }

    /**
     * Dates travel with the amounts here, so hiding pricing masks the last sale and payment dates
     * as well.
     */
    private static class CreditSummaryHolder extends OutletHolder implements ArSummaryBinder {

        @UIOutlet(R.id.cred_limit_value)
        private TextView creditLimitView;

        @UIOutlet(R.id.cred_avail_value)
        private TextView creditAvailView;

        @UIOutlet(R.id.last_sale_value)
        private TextView lastSaleView;

        @UIOutlet(R.id.last_sale_amt_value)
        private TextView lastSaleAmountView;

        @UIOutlet(R.id.last_pay_value)
        private TextView lastPaymentView;

        @UIOutlet(R.id.last_pay_amt_value)
        private TextView lastPaymentAmountView;

        @UIOutlet(R.id.cred_msg_value)
        private TextView creditMessageView;

        public CreditSummaryHolder(View parentView) {
            super(parentView);
        }

        @Override
        public void bind(ARSummary data) {
            double creditLimit=0.0, creditAvail = 0.0, lastSaleAmount=0.0,
                    lastPaymentAmount=0.0;
            // Dates and the message start null rather than zero, so null data hands null to
            // formatDate and yields an empty message.
            Date lastSale = null, lastPayment = null;
            String creditMessage = null;

            if (data != null) {
                creditLimit = data.getCreditLimit();
                creditAvail = data.getCreditAvail();
                lastSale = data.getLastSale();
                lastSaleAmount = data.getLastSaleAmount();
                lastPayment = data.getLastPayment();
                lastPaymentAmount = data.getLastPaymentAmount();
                creditMessage = data.getCreditMessage();
            }

            // The date fields are masked together with the amounts, while the credit message below
            // is set in both cases.
            if (SettingsStore.loadSettings(creditLimitView.getContext()).isHidePricing()) {
                creditLimitView.setText("---");
                creditAvailView.setText("---");

                lastSaleView.setText("---");
                lastSaleAmountView.setText("---");

                lastPaymentView.setText("---");
                lastPaymentAmountView.setText("---");
            } else {
                creditLimitView.setText(NumberFormats.formatCurrency(creditLimit));
                creditAvailView.setText(NumberFormats.formatCurrency(creditAvail));

                lastSaleView.setText(NumberFormats.formatDate(lastSale));
                lastSaleAmountView.setText(NumberFormats.formatCurrency(lastSaleAmount));

                lastPaymentView.setText(NumberFormats.formatDate(lastPayment));
                lastPaymentAmountView.setText(NumberFormats.formatCurrency(lastPaymentAmount));
            }


            // Null becomes empty so a recycled view's old message is cleared. "++" is replaced
            // before single "+" so a doubled plus yields one line break: "A++B+C" becomes
            // "A\nB\nC". Running the single-plus rule first would turn "++" into two breaks.
            if (creditMessage == null) {
                creditMessage = "";
            } else {
                creditMessage = creditMessage.replaceAll("\\+\\+", "\n");
                creditMessage = creditMessage.replaceAll("\\+", "\n");
            }
            creditMessageView.setText(creditMessage);
        }
    }
}
