/*
 * Builds and fills the cart list rows for comment lines and for the pricing order views. A base
 * holder inflates the row and connects its outlets. Each subclass bind then sets every view from a
 * cart line on every call, because holders are reused for other lines. The pricing holder takes
 * its columns from the order view it was made for. It locks editing on dependent lines and for
 * users who may not change prices, and maps each edited view to an event id for the adapter's
 * listeners.
 */
package cartlist;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.oetouch.model.OrderView;
import com.welviro.oetouch.model.SalespersonSettings;
import com.welviro.oetouch.ui.views.recyclers.BaseViewHolder;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

import app.util.NumberFormats;
import app.util.ProductDisplay;

/**
 * Row holders of the cart list: comment lines, and the editable pricing rows of the salesperson
 * order views. The plain product row is app.cart.view.CartItemViewHolder.
 */
public class CartItemHolders {

    /**
     * Base of every cart row holder: inflates the row layout and connects its outlets.
     */
    public static abstract class BaseListItemHolder extends BaseViewHolder {

        protected final Context context;

        public BaseListItemHolder(Context context, @LayoutRes int layoutResId, ViewGroup parent) {
            // attachToRoot is false because the list attaches the row view itself.
            super(LayoutInflater.from(context).inflate(layoutResId, parent, false));
            this.context = context;
            // Runs inside the subclass's super call, before subclass field initializers; an outlet
            // field given an initializer would have its connected view overwritten.
            UIUtils.connectUIOutlets(itemView, this);
        }

        /**
         * Called for each line the row shows; settings may be null.
         */
        public abstract void bind(CartManager.CartItemRow row, SalespersonSettings settings);

        /**
         * Column headings of the price detail are drawn bold in the secondary text colour.
         */
        protected void styleHeading(TextView heading) {
            if (heading == null) {
                return;
            }
            // Keeps the heading's current typeface and only adds bold.
            heading.setTypeface(heading.getTypeface(), Typeface.BOLD);
            heading.setTextColor(UIUtils.getColor(context, R.color.gray_text));
        }

        /**
         * Checks or unchecks the row the way a tap on its check box does.
         */
        void toggleChecked() {
            View checkBox = getCheckedIndicator();
            // A disabled box, such as the one on a dependent line, cannot be toggled this way;
            // performClick also runs the box's own click listener.
            if (checkBox != null && checkBox.isEnabled()) {
                checkBox.performClick();
            }
        }
    }

    /**
     * Order comment line ("C"): the comment text only; a tap opens the comment editor.
     */
    static class CommentItemHolder extends BaseListItemHolder {

        @UIOutlet(R.id.cmt_desc_view)
        private TextView commentView;

        CommentItemHolder(Context context, ViewGroup parent) {
            super(context, R.layout.list_item_cart_ord_cmt, parent);
        }

        @Override
        public void bind(CartManager.CartItemRow row, SalespersonSettings settings) {
            commentView.setText(row.comment);
        }
    }

    /**
     * Editable row of a salesperson order view: quantity, and either price and GP% against COGS
     * or commission cost, or the pricing basis and formula.
     */
    static class PricingItemHolder extends BaseListItemHolder {

        /**
         * Event ids that getViewEventId returns for the edited views; the GP field reports one of
         * two ids, depending on the order view.
         */
        static final int EVENT_QTY = 3;
        static final int EVENT_PRICE = 6;
        static final int EVENT_NOTE = 11;
        static final int EVENT_COGS_GP = 17;
        static final int EVENT_COMM_GP = 18;
        static final int EVENT_BASIS = 19;
        static final int EVENT_FORMULA = 20;

        @UIOutlet(R.id.prod_desc_view) TextView descriptionView;
        @UIOutlet(R.id.note_button) ToggleButton noteToggle;
        @UIOutlet(R.id.qty_down_btn) ImageButton qtyDownButton;
        @UIOutlet(R.id.qty_up_btn) ImageButton qtyUpButton;
        @UIOutlet(R.id.qty_input) EditText qtyInput;
        @UIOutlet(R.id.uom_view) TextView uomView;
        @UIOutlet(R.id.heading1) TextView heading1;
        @UIOutlet(R.id.heading2) TextView heading2;
        @UIOutlet(R.id.heading3) TextView heading3;
        @UIOutlet(R.id.price_input) EditText priceInput;
        @UIOutlet(R.id.basis_button) Button basisButton;
        @UIOutlet(R.id.cost_view) TextView costView;
        @UIOutlet(R.id.gp_input) EditText gpInput;
        @UIOutlet(R.id.formula_input) EditText formulaInput;
        @UIOutlet(R.id.ext_price_view) TextView extPriceView;

        private final OrderView.ViewType viewType;
        /**
         * Read once when the holder is made, after the base constructor has run, so a holder keeps
         * the permission it had then.
         */
        private final boolean priceChangeAllowed = UserSessionManager.isPriceChangeAllowed();

        PricingItemHolder(Context context, ViewGroup parent, OrderView.ViewType viewType) {
            super(context, R.layout.list_item_cart_pricing, parent);
            this.viewType = viewType;
        }

        @Override
        public void bind(CartManager.CartItemRow row, SalespersonSettings settings) {
            boolean formulaView = viewType == OrderView.ViewType.PrcFormula;
            boolean cogsView = viewType == OrderView.ViewType.PrcCogsGp;
            // Prices stay read-only on dependent lines even for users who may change prices.
            boolean editable = priceChangeAllowed && row.parentId == null;

            descriptionView.setText(row.productDescription);
            noteToggle.setChecked(!StringUtils.isNullOrEmpty(row.comment));
            qtyInput.setText(Integer.toString(row.quantity));
            uomView.setText(row.uom);
            // Dependent items follow their parent's quantity.
            qtyInput.setEnabled(row.parentId == null);
            qtyUpButton.setEnabled(row.parentId == null);
            qtyDownButton.setEnabled(row.parentId == null);

            // Columns: price, cost and GP%; or basis, price and formula.
            heading1.setText(formulaView ? R.string.basis_hdg : R.string.price_hdg);
            heading2.setText(formulaView ? R.string.price_hdg : (cogsView ? R.string.cogs_hdg : R.string.cost_hdg));
            heading3.setText(formulaView ? R.string.formula_hdg : R.string.gp_hdg);
            styleHeading(heading1);
            styleHeading(heading2);
            styleHeading(heading3);

            // The formula view shows the basis button and formula field in place of the price and
            // GP% inputs.
            priceInput.setVisibility(formulaView ? View.GONE : View.VISIBLE);
            basisButton.setVisibility(formulaView ? View.VISIBLE : View.GONE);
            formulaInput.setVisibility(formulaView ? View.VISIBLE : View.GONE);
            gpInput.setVisibility(formulaView ? View.GONE : View.VISIBLE);

            if (formulaView) {
                basisButton.setText(row.currentBasis);
                // The basis button stays disabled when the line offers no basis names.
                basisButton.setEnabled(editable && row.basisNames != null && !row.basisNames.isEmpty());
                formulaInput.setText(row.currentFormula);
                formulaInput.setEnabled(editable);
                // In the formula view the middle column is headed price, so the cost view shows
                // the line price there.
                costView.setText(NumberFormats.formatDecimal(row.price));
            } else {
                priceInput.setText(NumberFormats.formatDecimal(row.price));
                priceInput.setEnabled(editable);
                // Example: in the COGS view the cost and GP% come from cogsCost and cogsGp; in any
                // other non-formula view they come from commCost and commGp.
                costView.setText(NumberFormats.formatDecimal(cogsView ? row.cogsCost : row.commCost));
                gpInput.setText(NumberFormats.formatOneDecimal(cogsView ? row.cogsGp : row.commGp));
                gpInput.setEnabled(editable);
            }

            // A null settings object leaves the price shown.
            if (settings != null && settings.isHidePricing()) {
                extPriceView.setText(R.string.hidden_price_label);
            } else {
                // The extended price is worked out from quantity, uomQty and unitPrice, not from
                // the price column shown above.
                double extPrice = ProductDisplay.computeExtendedPrice(row.quantity, row.uomQty, row.unitPrice);
                extPriceView.setText(context.getResources().getString(R.string.ext_price_label,
                        NumberFormats.formatCurrency(extPrice)));
            }

            // Dependent lines get their own background so they stand apart from top-level lines.
            int background = row.parentId != null ? R.color.required_prod : android.R.color.white;
            itemView.setBackgroundColor(UIUtils.getColor(context, background));
            View checkBox = getCheckedIndicator();
            if (checkBox != null) {
                checkBox.setEnabled(row.parentId == null);
                // INVISIBLE rather than GONE keeps the row layout aligned with top-level lines.
                checkBox.setVisibility(row.parentId == null ? View.VISIBLE : View.INVISIBLE);
            }
        }

        @Override
        protected void configureViewActions() {
            super.configureViewActions();
            watchButton(noteToggle);
            watchButton(basisButton);
            // The quantity field is watched together with its up and down buttons.
            watchQtyInput(qtyInput, qtyUpButton, qtyDownButton);
            watchInput(priceInput);
            watchInput(gpInput);
            watchInput(formulaInput);
        }

        @Override
        protected int getViewEventId(@IdRes int viewId) {
            if (viewId == R.id.qty_input) {
                return EVENT_QTY;
            } else if (viewId == R.id.price_input) {
                return EVENT_PRICE;
            } else if (viewId == R.id.note_button) {
                // Only bind sets the toggle, from the comment.
                noteToggle.setChecked(!noteToggle.isChecked());
                return EVENT_NOTE;
            } else if (viewId == R.id.gp_input) {
                // The same field maps to the COGS or the commission GP event, matching the cost
                // shown beside it.
                return viewType == OrderView.ViewType.PrcCogsGp ? EVENT_COGS_GP : EVENT_COMM_GP;
            } else if (viewId == R.id.basis_button) {
                return EVENT_BASIS;
            } else if (viewId == R.id.formula_input) {
                return EVENT_FORMULA;
            }
            // Other views keep the base holder's mapping.
            return super.getViewEventId(viewId);
        }
    }
}
