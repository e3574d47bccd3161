/*
 * Defines the RecyclerView holders for order edit rows and the static factories the adapter calls
 * to create them. BaseLineHolder inflates a layout, keeps the bound line and wires the annotated
 * views, and ItemEditHolder adds the outlets of the shared edit-row layout. ProductLineHolder
 * shows the description, unit and extended price and the quantity controls. Its formula and cost
 * subclasses reuse the same layout, turning on the input row and hiding the quantity stepper and
 * price lines. Each holder maps view ids to event numbers in getViewEventId, and the same number
 * stands for the same edit across holders, such as 0 for quantity and 2 for price.
 */
package app.orderedit;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.util.NumberFormats;

import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.oetouch.model.OrderLine;
import com.welviro.oetouch.model.OrderLineOverrides;
import com.welviro.oetouch.ui.views.recyclers.BaseViewHolder;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

public class OrderLineHolders {

    public static BaseLineHolder createProductHolder(Context ctx, ViewGroup parent) {
        return new ProductLineHolder(ctx, parent);
    }

    public static BaseLineHolder createFormulaHolder(Context ctx, ViewGroup parent) {
        return new FormulaLineHolder(ctx, parent);
    }

    public static BaseLineHolder createCommentHolder(Context ctx, ViewGroup parent) {
        return new CommentLineHolder(ctx, parent);
    }

    /**
     * distCost true gives the COGS variant and false the commission variant.
     */
    public static BaseLineHolder createCostHolder(Context ctx, ViewGroup parent, boolean distCost) {
        return new CostLineHolder(ctx, parent, distCost);
    }

    /**
     * Holds every outlet of the shared edit-row layout, and subclasses decide which ones are
     * shown. The row as a whole is not clickable; input goes through the individual views.
     */
    public static class ItemEditHolder extends BaseLineHolder {

        @UIOutlet(R.id.heading1)
        protected TextView heading1;
        @UIOutlet(R.id.heading2)
        protected TextView heading2;
        @UIOutlet(R.id.heading3)
        protected TextView heading3;

        @UIOutlet(R.id.prod_desc_view)
        protected TextView descriptionView;

        @UIOutlet(R.id.input1)
        protected EditText input1View;
        @UIOutlet(R.id.input2)
        protected EditText input2View;
        @UIOutlet(R.id.input3)
        protected EditText input3View;
        @UIOutlet(R.id.input4)
        protected EditText input4View;

        @UIOutlet(R.id.button1)
        protected Button button1View;
        @UIOutlet(R.id.value2)
        protected TextView value2View;

        @UIOutlet(R.id.qty_down_btn)
        protected ImageButton qtyDownButton;
        @UIOutlet(R.id.qty_up_btn)
        protected ImageButton qtyUpButton;
        @UIOutlet(R.id.qty_label)
        protected TextView qtyLabel;
        @UIOutlet(R.id.qty_input)
        protected EditText qtyInput;

        @UIOutlet(R.id.unit_price_view)
        protected TextView unitPriceView;
        @UIOutlet(R.id.ext_price_view)
        protected TextView extPriceView;

        @UIOutlet(R.id.note_button)
        protected ToggleButton noteButton;

        public ItemEditHolder(Context ctx, ViewGroup parent) {
            super(ctx, R.layout.list_item_ord_edit_item, parent);
            setItemIsClickable(false);
        }

        /**
         * Removes drawables such as a price-override star left by a line bound earlier, because
         * holders are reused.
         */
        protected void clearDrawables(TextView view) {
            view.setCompoundDrawables(null, null, null, null);
        }

        /**
         * Puts a red-tinted star at the end of a heading to flag a line whose price was
         * overridden.
         */
        protected void markPriceOverride(TextView view) {
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_star, 0);
            UIUtils.tintCompoundDrawables(context, view, R.color.red_text);
        }
    }

    public static class BaseLineHolder extends BaseViewHolder {

        protected OrderLine line;
        protected Context context;

        /**
         * Inflates without attaching, since the RecyclerView adds the view itself, then connects
         * the annotated fields, so the outlets are ready once the constructor returns.
         */
        public BaseLineHolder(Context ctx, @LayoutRes int layoutResId, ViewGroup parent) {
            super(LayoutInflater.from(ctx).inflate(layoutResId, parent, false));
            context = ctx;
            UIUtils.connectUIOutlets(itemView, this);
        }

        public OrderLine getLine() {
            return line;
        }

        public void setLine(OrderLine line) {
            this.line = line;
        }
    }

    private static class ProductLineHolder extends ItemEditHolder {

        /**
         * Read once per holder at construction, so a change in permission reaches rows only as new
         * holders are created.
         */
        protected final boolean inputsEnabled =
                UserSessionManager.isPriceChangeAllowed();
        /**
         * Defaults for plain product rows; the formula and cost subclasses change them in their
         * constructors, before any line is bound.
         */
        protected boolean showInputs = false;
        protected boolean showPriceLines = true;
        protected boolean showQtyControls = true;

        public ProductLineHolder(Context ctx, ViewGroup parent) {
            super(ctx, parent);
        }

        /**
         * Line overrides must already be attached, as OrderEditState does for every line it
         * builds. The price shown is the override price if one is set, otherwise the unit price.
         */
        @Override
        public void setLine(OrderLine line) {
            super.setLine(line);
            OrderLineOverrides overrides = line.getLineOverrides();

            Resources res = context.getResources();
            String priceValue = NumberFormats.formatDecimalOrEmpty(
                    overrides.getPrice() != null ? overrides.getPrice() : line.getUnitPrice());
            String priceLine = res.getString(R.string.unit_price_value, priceValue, line.getPriceUom());
            String shortUnitPrice = res.getString(R.string.short_price_label, priceLine);

            // The extended price scales the price by quantity divided by the price-per quantity,
            // or by quantity alone when that is zero. Example: price 12.50 per 100 with quantity
            // 250 gives a ratio of 2.5 and 31.25; with pricePerQty 0 and quantity 3 it gives
            // 37.50.
            int quantity = overrides.getQuantity();
            int pricePerQty = line.getPricePerQty();
            double qtyRatio = (pricePerQty != 0) ? (double) quantity / pricePerQty : quantity;
            double extPrice = (overrides.getPrice() != null ? overrides.getPrice() : line.getUnitPrice()) * qtyRatio;
            String shortExtPrice = res.getString(R.string.ext_price_label,
                    NumberFormats.formatCurrency(extPrice));

            // set up display
            descriptionView.setText(line.getProductDescription());
            int visibility = showInputs ? View.VISIBLE : View.GONE;
            heading1.setVisibility(visibility);
            heading2.setVisibility(visibility);
            heading3.setVisibility(visibility);
            input1View.setVisibility(visibility);
            input2View.setVisibility(visibility);
            input3View.setVisibility(visibility);
            input4View.setVisibility(visibility);
            button1View.setVisibility(visibility);
            value2View.setVisibility(visibility);
            qtyLabel.setVisibility(visibility);

            // Price lines are hidden when the line's unit price is zero, even if an override price
            // exists, because the check reads the unit price.
            visibility = (showPriceLines && line.getUnitPrice() != 0) ? View.VISIBLE : View.GONE;
            unitPriceView.setVisibility(visibility);
            unitPriceView.setText(shortUnitPrice);
            extPriceView.setVisibility(visibility);
            extPriceView.setText(shortExtPrice);

            qtyInput.setText(NumberFormats.formatIntCount(quantity));
            input1View.setEnabled(inputsEnabled);
            input2View.setEnabled(inputsEnabled);
            input3View.setEnabled(inputsEnabled);
            button1View.setEnabled(inputsEnabled);
            qtyUpButton.setVisibility(showQtyControls ? View.VISIBLE : View.GONE);
            qtyDownButton.setVisibility(showQtyControls ? View.VISIBLE : View.GONE);
            qtyInput.setVisibility(showQtyControls ? View.VISIBLE : View.GONE);
            // Simple comment lines do not get the note button
            if ("C".equals(line.getProductId())) {
                noteButton.setVisibility(View.GONE);
            } else {
                noteButton.setVisibility(View.VISIBLE);
                // The note toggle is checked exactly when the line has a non-empty comment
                // override.
                noteButton.setChecked(!StringUtils.isNullOrEmpty(overrides.getProductComment()));
            }

            // Subclasses may add the override star after this call, so the headings are cleared on
            // every bind to drop a star from the previous line.
            clearDrawables(heading1);
            clearDrawables(heading2);
            clearDrawables(heading3);
        }

        @Override
        protected int getViewEventId(@IdRes int resId) {
            switch (resId) {
                case R.id.qty_input:
                    return 0; // quantity changed
                case R.id.note_button:
                    noteButton.setChecked(!noteButton.isChecked());
                    return 1; // note requested
                default:
                    return super.getViewEventId(resId);
            }
        }

        /**
         * Watches every input and button and the quantity controls, including those a given
         * subclass hides.
         */
        @Override
        protected void configureViewActions() {
            super.configureViewActions();
            watchInput(input1View);
            watchInput(input2View);
            watchInput(input3View);
            watchInput(input4View);
            watchButton(button1View);
            watchButton(noteButton);
            watchQtyInput(qtyInput, qtyUpButton, qtyDownButton);
        }
    }

    /**
     * Shows the basis as a button, the formula as a text input and the price as a decimal input,
     * with the quantity in the fourth input instead of the stepper.
     */
    private static class FormulaLineHolder extends ProductLineHolder {

        public FormulaLineHolder(Context ctx, ViewGroup parent) {
            super(ctx, parent);
            showInputs = true;
            showQtyControls = false;
            showPriceLines = false;
        }

        @Override
        public void setLine(OrderLine line) {
            super.setLine(line);
            OrderLineOverrides overrides = line.getLineOverrides();
            double price = overrides.getPrice() != null ? overrides.getPrice() : line.getUnitPrice();
            String basisName = overrides.getBasisName();
            String formula = overrides.getFormula();
            boolean isDirtyPrice = line.getPriceOverride();

            heading1.setText(R.string.basis_hdg);
            button1View.setVisibility(View.VISIBLE);
            button1View.setText(basisName);
            input1View.setVisibility(View.GONE);

            heading2.setText(R.string.formula_hdg);
            input2View.setVisibility(View.VISIBLE);
            input2View.setText(formula);
            // Suggestions are turned off for the formula text.
            input2View.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            value2View.setVisibility(View.GONE);

            heading3.setText(R.string.price_hdg);
            input3View.setText(NumberFormats.formatNumericOnly(price));
            input3View.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            input4View.setText(NumberFormats.formatIntCount(overrides.getQuantity()));

            // The flag is the line's price override, which setRelease carries over only when the
            // server price is unchanged.
            if (isDirtyPrice) markPriceOverride(heading3);
        }

        @Override
        protected int getViewEventId(@IdRes int resId) {
            // 0 and 2 match the cost holder's quantity and price events; 5 and 6 exist only for
            // formula rows.
            switch (resId) {
                case R.id.input2:
                    return 5; // formula changed
                case R.id.input3:
                    return 2; // price changed
                case R.id.input4:
                    return 0; // quantity changed
                case R.id.button1:
                    return 6; // basis selection
                default:
                    return super.getViewEventId(resId);
            }
        }
    }

    /**
     * Shows the price, one cost figure and a GP input, for either COGS or commission cost as
     * chosen once in the constructor.
     */
    private static class CostLineHolder extends ProductLineHolder {

        private final boolean useCogs;

        public CostLineHolder(Context ctx, ViewGroup parent, boolean showCogs) {
            super(ctx, parent);
            useCogs = showCogs;
            showInputs = true;
            showQtyControls = false;
            showPriceLines = false;
        }

        @Override
        public void setLine(OrderLine line) {
            super.setLine(line);
            OrderLineOverrides overrides = line.getLineOverrides();
            double price = overrides.getPrice() != null ? overrides.getPrice() : line.getUnitPrice();
            double directCost = line.getCogsCost();
            double directGp = overrides.getGpCogs();
            double indirectCost = line.getCommCost();
            double indirectGp = overrides.getGpComm();
            boolean isDirtyPrice = line.getPriceOverride();
            int headingResId;

            // The commission variant copies the commission values over the COGS ones, so the rest
            // of the method handles a single cost and GP. Example: with useCogs false, a
            // commission cost of 40.00 and a GP of 22.5 show under the cost heading as 40.00 in
            // currency format and 22.5 with one decimal.
            if (useCogs) {
                headingResId = R.string.cogs_hdg;
            } else {
                directCost = indirectCost;
                directGp = indirectGp;
                headingResId = R.string.cost_hdg;
            }
            // A zero cost shows "---" for both cost and GP.
            String costText = directCost == 0 ? "---" : NumberFormats.formatCurrency(directCost);
            String gpText = directCost == 0 ? "---" : NumberFormats.formatOneDecimal(directGp);

            boolean haveCost = directCost != 0;

            heading1.setText(R.string.price_hdg);
            input1View.setVisibility(View.VISIBLE);
            input1View.setText(NumberFormats.formatNumericOnly(price));
            input1View.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            button1View.setVisibility(View.GONE);

            heading2.setText(headingResId);
            value2View.setVisibility(View.VISIBLE);
            value2View.setText(costText);
            input2View.setVisibility(View.GONE);

            heading3.setText(R.string.gp_hdg);
            input3View.setText(gpText);
            // GP can be edited only when price changes are allowed and the cost is nonzero.
            input3View.setEnabled(inputsEnabled && haveCost);
            input3View.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            input4View.setText(NumberFormats.formatIntCount(overrides.getQuantity()));

            if (isDirtyPrice) markPriceOverride(heading1);
        }

        @Override
        protected int getViewEventId(@IdRes int resId) {
            switch (resId) {
                case R.id.input1:
                    return 2; // price changed
                case R.id.input3:
                    // 3 for COGS GP and 4 for commission GP, so the receiver can tell which GP
                    // field changed.
                    return useCogs ? 3 : 4; // COGS or commission GP changed
                case R.id.input4:
                    return 0; // quantity changed
                default:
                    return super.getViewEventId(resId);
            }
        }

    }

    /**
     * Comment rows use their own layout and are clickable as a whole. The text shown is the
     * override comment, so the line must have overrides attached.
     */
    private static class CommentLineHolder extends BaseLineHolder {

        @UIOutlet(R.id.cmt_desc_view)
        private TextView commentView;

        public CommentLineHolder(Context ctx, ViewGroup parent) {
            super(ctx, R.layout.list_item_cart_ord_cmt, parent);
            setItemIsClickable(true);
        }

        @Override
        public void setLine(OrderLine line) {
            super.setLine(line);
            commentView.setText(line.getLineOverrides().getProductComment());
        }
    }

}
