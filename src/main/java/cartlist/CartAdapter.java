/*
 * Feeds cart lines to a recycler list from two flat lists: every line, and the lines shown given
 * which parent lines are expanded. setItems rebuilds both lists from the loader's rows. Positions,
 * ids, view types and binding all refer to the shown list. A row's view type follows the line kind
 * and the current order view, and a pricing type encodes that order view so the holder can be
 * built for it.
 */
package cartlist;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.welviro.oetouch.managers.CartManager.CartItemRow;
import com.welviro.oetouch.model.OrderView;
import com.welviro.oetouch.model.SalespersonSettings;
import com.welviro.oetouch.ui.views.recyclers.BaseAdapter;
import com.welviro.sdk.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import app.cart.view.CartItemViewHolder;
import app.data.SettingsStore;
import cartlist.CartItemHolders.BaseListItemHolder;
import image.cache.ImageDisplayer;

/**
 * Adapter of the cart list. Rows come from the cart loader as top-level lines holding their
 * dependent lines; a line's dependents are listed under it while it is expanded. In selection
 * mode a row tap checks or unchecks the row instead of opening it.
 */
public class CartAdapter extends BaseAdapter<BaseListItemHolder> {

    private static final int TYPE_COMMENT = 0;
    private static final int TYPE_ITEM = 1;
    /** Pricing rows take one type per order view, from this value on. */
    private static final int TYPE_PRICING = 2;

    private final ImageDisplayer presenter;
    private final SalespersonSettings settings;
    private OrderView.ViewType viewType;
    private boolean selectionMode;
    /** Every line, each top-level line followed by all of its dependents. */
    private final List<CartItemRow> allRows = new ArrayList<>();
    /** The lines shown: top-level lines, and the dependents of expanded ones. */
    private final List<CartItemRow> shownRows = new ArrayList<>();

    public CartAdapter(Context context, OrderView.ViewType viewType, ImageDisplayer presenter, Bundle savedState) {
        super(context, savedState);
        this.viewType = viewType;
        this.presenter = presenter;
        // Settings are read once here and passed to every bind; later changes are not seen by this
        // adapter.
        this.settings = SettingsStore.loadSettings(context);
        // Item ids are the cart line ids, which item view events report.
        setHasStableIds(true);
    }

    public CartItemRow getItem(int position) {
        // Out-of-range positions give null instead of throwing, which getSelectedItems and
        // getItemId rely on.
        if (position >= 0 && position < shownRows.size()) {
            return shownRows.get(position);
        }
        return null;
    }

    public List<CartItemRow> getItems() {
        // Returns the live list, so callers see later setItems calls; changing it would bring it
        // out of step with shownRows.
        return allRows;
    }

    public List<CartItemRow> getSelectedItems() {
        List<CartItemRow> selected = new ArrayList<>();
        // Selected positions index the shown list; a position with no shown row is left out.
        for (int position : getSelectedItemPositions()) {
            CartItemRow row = getItem(position);
            if (row != null) {
                selected.add(row);
            }
        }
        return selected;
    }

    public boolean isSelected(int position) {
        return getSelectedItemPositions().contains(position);
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public int positionOf(CartItemRow row) {
        for (int ix = 0; ix < shownRows.size(); ++ix) {
            CartItemRow shown = shownRows.get(ix);
            // Matches the same object, or a line with the same non-null id, so a reloaded copy of
            // a line is still found; -1 means the line is not shown.
            if (shown == row || (row != null && row.id != null && row.id.equals(shown.id))) {
                return ix;
            }
        }
        return -1;
    }

    public void setItems(List<CartItemRow> rows) {
        allRows.clear();
        shownRows.clear();
        // Null or empty input leaves both lists empty.
        if (CollectionUtils.hasItems(rows)) {
            for (CartItemRow row : rows) {
                allRows.add(row);
                shownRows.add(row);
                if (CollectionUtils.hasItems(row.children)) {
                    allRows.addAll(row.children);
                    // Example: row A with collapsed dependents a1 and a2, then row B, give allRows
                    // A, a1, a2, B and shownRows A, B; if A were expanded, shownRows would be A,
                    // a1, a2, B.
                    if (row.expanded) {
                        shownRows.addAll(row.children);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // Leaving selection mode drops the selection; entering it keeps any existing one.
        if (!selectionMode) {
            clearSelectedItems();
        }
    }

    public void setViewType(OrderView.ViewType viewType) {
        this.viewType = viewType;
        // Every product row changes its layout with the view.
        notifyDataSetChanged();
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener<BaseListItemHolder> listener) {
        // A null listener removes the click handling altogether.
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener<BaseListItemHolder>() {
            @Override
            public void onItemClick(BaseListItemHolder itemHolder) {
                // The mode is read at tap time, so switching mode needs no new listener.
                if (selectionMode) {
                    itemHolder.toggleChecked();
                } else {
                    listener.onItemClick(itemHolder);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return shownRows.size();
    }

    @Override
    public long getItemId(int position) {
        CartItemRow row = getItem(position);
        // Lines without an id all report -1.
        return (row != null && row.id != null) ? row.id : -1L;
    }

    @Override
    public int getItemViewType(int position) {
        CartItemRow row = shownRows.get(position);
        // Comment lines are tested first, so they keep the comment layout in every order view.
        if ("C".equals(row.productId)) {
            return TYPE_COMMENT;
        }
        // Lines added as unknown products have no pricing to edit.
        if (viewType == null || viewType == OrderView.ViewType.ExtPrc || "***ProductNotFound***".equals(row.productId)) {
            return TYPE_ITEM;
        }
        // Example: an order view with ordinal 3 gives type 5, which onCreateViewHolder turns back
        // into values()[3].
        return TYPE_PRICING + viewType.ordinal();
    }

    @Override
    public BaseListItemHolder onCreateViewHolder(ViewGroup parent, int type) {
        switch (type) {
            case TYPE_COMMENT:
                return new CartItemHolders.CommentItemHolder(context, parent);
            case TYPE_ITEM:
                return new CartItemViewHolder(context, presenter, parent);
            default:
                // Every type from TYPE_PRICING up is taken as a pricing type, so getItemViewType
                // must be the only source of types.
                return new CartItemHolders.PricingItemHolder(context, parent,
                        OrderView.ViewType.values()[type - TYPE_PRICING]);
        }
    }

    @Override
    public void onBindViewHolder(BaseListItemHolder holder, int position) {
        holder.bind(shownRows.get(position), settings);
    }
}
