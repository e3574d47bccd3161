/*
 * Binds one cart row into a reusable list item layout. The constructor reads the session user's
 * sell-pack rule once. Each bind call rewrites the image, description, prices, quantity, sell-pack
 * warning, comment line and dependent-item styling. Small helpers format the unit price, the
 * extended price and the first comment line. The note toggle is registered in
 * configureViewActions, and its taps become event id 11 in getViewEventId.
 */
package app.cart.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.ColorRes;
import android.support.annotation.IdRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.oetouch.model.SalespersonSettings;
import com.welviro.oetouch.model.User;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;
import app.util.NumberFormats;
import cartlist.CartItemHolders;
import app.util.ProductDisplay;
import image.cache.ImageDisplayer;

/**
 * View holder for cart item fragment table, which includes additional layout
 * needed to display item quantity, UOM, price detail, etc.
 */

public class CartItemViewHolder extends CartItemHolders.BaseListItemHolder {

    @UIOutlet(R.id.prod_img_view) protected ImageView productImage;
    @UIOutlet(R.id.note_button) protected ToggleButton noteToggle;
    @UIOutlet(R.id.prod_desc_view) protected TextView productDescription;
    @UIOutlet(R.id.price_detail) protected View priceDetail;
    @UIOutlet(R.id.heading1) protected TextView headingView1;
    @UIOutlet(R.id.heading2) protected TextView headingView2;
    @UIOutlet(R.id.heading3) protected TextView headingView3;
    @UIOutlet(R.id.value1) protected TextView valueView1;
    @UIOutlet(R.id.value2) protected TextView valueView2;
    @UIOutlet(R.id.value3) protected TextView valueView3;
    @UIOutlet(R.id.unit_price_view) protected TextView unitPriceView;
    @UIOutlet(R.id.ext_price_view) protected TextView extPriceView;
    @UIOutlet(R.id.qty_view) protected TextView qtyView;
    @UIOutlet(R.id.warn_icon) protected ImageView warnIcon;
    @UIOutlet(R.id.item_cmt_view) protected TextView itemCommentView;

    protected final ImageDisplayer imageDisplayer;
    /**
     * Starts false, so the price detail block stays hidden unless this is set before bind runs.
     */
    protected boolean priceDetailVisible;
    protected boolean unitPriceVisible;
    /**
     * Fixed at construction from the user signed in at that moment, so a later session change does
     * not reach an existing holder.
     */
    protected boolean sellPackEnabled;
    protected boolean loadImages;
    @ColorRes protected int priceColorRes;

    public CartItemViewHolder(Context context,
                              ImageDisplayer imageDisplayer,
                              ViewGroup parent) {
        super(context, R.layout.list_item_cart_view, parent);
        this.imageDisplayer = imageDisplayer;
        this.loadImages = true;
        this.unitPriceVisible = true;
        this.priceColorRes = R.color.app_price;

        String sellPackRule = null;
        User user = UserSessionManager.getUser();
        if (user != null) {
            sellPackRule = user.getSellPackRule();
        }
        // Enabled only for a non-empty rule whose first character is not 'N': "Y" enables it,
        // while "N", an empty rule or no signed-in user disables it. The empty check
        // short-circuits before charAt(0).
        sellPackEnabled = !StringUtils.isNullOrEmpty(sellPackRule) &&
                sellPackRule.charAt(0) != 'N';
    }

    @Override
    public void bind(CartManager.CartItemRow row, SalespersonSettings settings) {

        boolean hasComment = !StringUtils.isNullOrEmpty(row.comment);
        Resources res = context.getResources();
        // The unit price label uses row.price and row.priceUom, while the extended price below
        // uses row.unitPrice.
        String unitPriceText = res.getString(R.string.short_price_label,
                unitPriceText(res, row.price, row.priceUom));
        String extPriceText = res.getString(R.string.ext_price_label,
                extPriceText(row.quantity, row.uomQty, row.unitPrice));

        // configure views
        if (loadImages) {
            // When images are off, productImage is left untouched, so a recycled view keeps the
            // image it last showed.
            imageDisplayer.display(row.thumbnailUrl, productImage);
        }
        productDescription.setText(row.productDescription);
        priceDetail.setVisibility(priceDetailVisible ? View.VISIBLE : View.GONE);
        unitPriceView.setVisibility(unitPriceVisible ? View.VISIBLE : View.GONE);
        unitPriceView.setText(unitPriceText);
        // The color is reapplied on every bind, so a change to priceColorRes shows on the next
        // bind.
        extPriceView.setTextColor(UIUtils.getColor(context, priceColorRes));
        extPriceView.setText(extPriceText);
        qtyView.setText(String.format("%s %s",
                NumberFormats.formatIntCount(row.quantity), row.uom));
        // The warning shows when total units are not a whole number of sell packs. For example,
        // quantity 3 times uomQty 4 gives 12; sellPackQty 5 leaves 2, so the icon shows, and
        // sellPackQty 6 leaves 0, so it is hidden.
        boolean showSellPackWarning = sellPackEnabled &&
                (row.quantity * row.uomQty) % row.sellPackQty != 0;
        warnIcon.setVisibility(showSellPackWarning ? View.VISIBLE : View.GONE);
        noteToggle.setChecked(hasComment);
        // The comment appears inline only when settings hide pricing. Otherwise the checked toggle
        // is the only sign that the row has a comment.
        if (hasComment && settings.isHidePricing()) {
            itemCommentView.setText(firstLine(row.comment));
            itemCommentView.setVisibility(View.VISIBLE);
        } else {
            itemCommentView.setVisibility(View.GONE);
        }

        styleHeading(headingView1);
        styleHeading(headingView2);
        styleHeading(headingView3);

        if (row.parentId != null) {  // style dependent cart items
            itemView.setBackgroundColor(
                    UIUtils.getColor(context, R.color.required_prod));
            // A dependent row's checkbox is disabled and made INVISIBLE, which keeps its layout
            // space, unlike GONE.
            View checkBox = getCheckedIndicator();
            if (checkBox != null) {
                checkBox.setEnabled(false);
                checkBox.setVisibility(View.INVISIBLE);
            }

        } else {  // restore styling in case view was previously a dependent
            // Each visual change made for dependent rows must be undone here, because the holder
            // may next bind a normal row.
            itemView.setBackgroundColor(
                    UIUtils.getColor(context, android.R.color.white));
            View checkBox = getCheckedIndicator();
            if (checkBox != null) {
                checkBox.setEnabled(true);
                checkBox.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override protected void configureViewActions() {
        super.configureViewActions();
        // Registering the toggle is what routes its taps into getViewEventId.
        watchButton(noteToggle);
    }

    protected String firstLine(String comment) {
        // Splits on runs of CR and LF characters, so "Call first\r\nLeave at door" gives "Call
        // first". A comment made only of line breaks splits to no elements, so it is returned
        // unchanged.
        String[] lines = comment.split("[\\r\\n]+");
        return lines.length > 0 ? lines[0] : comment;
    }

    protected String extPriceText(int qty, int uomQty, double unitPrice) {
        double extPrice = ProductDisplay.computeExtendedPrice(qty, uomQty, unitPrice);
        // A zero extended price shows as empty text rather than a formatted zero.
        return (extPrice == 0.0) ? "" : NumberFormats.formatCurrency(extPrice);
    }

    protected String unitPriceText(Resources res, double price, String priceUom) {
        // A zero price shows the avail_call string instead of a figure; any other price is shown
        // with its price UOM.
        return (price == 0.0) ? res.getString(R.string.avail_call) :
                res.getString(R.string.unit_price_value,
                        NumberFormats.formatDecimal(price), priceUom);
    }

    /**
     * Flips the toggle's checked state here before returning the event id. Any other view id is
     * passed on to the superclass.
     */
    @Override protected int getViewEventId(@IdRes int viewId) {
        if (viewId == R.id.note_button) {
            noteToggle.setChecked(!noteToggle.isChecked());
            return 11;  // note button event
        } else {
            return super.getViewEventId(viewId);
        }
    }
}
