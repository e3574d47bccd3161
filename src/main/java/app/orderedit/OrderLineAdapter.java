/*
 * Feeds order lines to a RecyclerView and picks a holder for each row from the kind of line and
 * the current price view mode. Comment lines always get the comment holder. Other lines get the
 * product, formula or one of two cost holders depending on the view type, which setViewType can
 * switch at any time, followed by a full rebind.
 */
package app.orderedit;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import app.orderedit.OrderLineHolders.BaseLineHolder;

import com.welviro.oetouch.model.OrderLine;
import com.welviro.oetouch.model.OrderView.ViewType;
import com.welviro.oetouch.ui.views.recyclers.BaseAdapter;
import com.welviro.sdk.util.CollectionUtils;

import java.util.List;

public class OrderLineAdapter extends BaseAdapter<BaseLineHolder> {

    private List<OrderLine> lines;
    private ViewType viewType;

    public OrderLineAdapter(Context ctx, ViewType viewType, Bundle savedState) {
        super(ctx, savedState);
        this.viewType = viewType;
        setHasStableIds(true);
    }

    /**
     * Returns null for any position outside 0 to getItemCount() - 1 instead of throwing.
     */
    public OrderLine getLine(int position) {
        if ((position >= 0) && (position < getItemCount())) {
            return lines.get(position);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(BaseLineHolder holder, int position) {
        holder.setLine(lines.get(position));
    }

    /**
     * The integer types come from getItemViewType: 0 comment, 1 product, 2 cost with COGS, 3 cost
     * with commission, 4 formula. Any other value yields null.
     */
    @Override
    public BaseLineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return OrderLineHolders.createCommentHolder(context, parent);
            case 1:
                return OrderLineHolders.createProductHolder(context, parent);
            case 2:
                return OrderLineHolders.createCostHolder(context, parent, true);
            case 3:
                return OrderLineHolders.createCostHolder(context, parent, false);
            case 4:
                return OrderLineHolders.createFormulaHolder(context, parent);
        }
        return null;
    }

    public void setViewType(ViewType viewType) {
        this.viewType = viewType;
        notifyDataSetChanged();
    }

    public void setLines(List<OrderLine> lines) {
        this.lines = lines;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.itemCount(lines);
    }

    /**
     * The comment check comes first so comment rows keep their layout in every view mode. Example:
     * in mode PrcCogsGp a line with product id "C" gives 0 and any other line gives 2.
     */
    @Override
    public int getItemViewType(int position) {
        if ("C".equals(lines.get(position).getProductId())) {
            return 0;
        }
        switch (viewType) {
            case PrcFormula:
                return 4;
            case PrcCogsGp:
                return 2;
            case PrcCommGp:
                return 3;
            default:
                return 1;
        }
    }

    /**
     * Ids equal positions, so a row's id follows its place in the list rather than the line
     * itself.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

}
