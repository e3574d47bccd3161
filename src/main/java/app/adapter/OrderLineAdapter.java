/*
 * Renders the order lines of one release in a list, choosing between two row layouts for each
 * line. getItemViewType puts comment and subtotal lines in type 1 and every other line in type 0.
 * getView dispatches on that type, so a recycled view only goes back to the builder that inflated
 * its layout. Note buttons on both row kinds report the tapped row's position through the one
 * listener given at construction. setRelease replaces the backing list and triggers a redraw, and
 * until a release is set the list is empty.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welviro.oetouch.model.OrderLine;
import com.welviro.oetouch.model.OrderRelease;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

import app.ui.NoteHolder;
import app.ui.OrderLineHolder;
import app.ui.ProductHolder;
import image.cache.ImageDisplayer;

import java.util.List;

public class OrderLineAdapter extends BaseAdapter {

    /**
     * Callback that receives the adapter position of the row whose note button was tapped.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Click handler bound to one row. A new one is attached on every bind, so a recycled view
     * reports its current position rather than the one it was first built for.
     */
    private static class LineClickListener implements View.OnClickListener {
        final int position;
        final ItemClickListener listener;

        @Override
        public void onClick(View v) {
            // The adapter may be built without a listener, and then taps are ignored.
            if (listener != null)
                listener.onItemClick(position);
        }

        private LineClickListener(int position, ItemClickListener listener) {
            this.position = position;
            this.listener = listener;
        }
    }

    private Context context;
    private ImageDisplayer imageDisplayer;
    private List<OrderLine> orderLines;
    private ItemClickListener commentListener;
    private int iconSize;

    public OrderLineAdapter(Context ctx, ImageDisplayer displayer, ItemClickListener cmtListener) {
        context = ctx;
        imageDisplayer = displayer;
        commentListener = cmtListener;
        // Computed once from the context and passed to every product holder created later.
        iconSize = UIUtils.dpToPixels(48, ctx);

        // Starts with no lines, so getCount reports 0 before a release arrives.
        setRelease(null);
    }

    /**
     * Builds a type 1 row. Comment and subtotal lines share this layout and differ only in the
     * label, its color and whether the note button shows.
     */
    private View createCommentView(final int position, View view, ViewGroup parent) {
        View v = view;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.list_item_order_cmt, parent, false);
        }
        OrderLine line = orderLines.get(position);

        NoteHolder holder = NoteHolder.getNoteHolder(v);

        holder.textView.setText(line.getProductDescription());

        if (line.isSubtotalLine()) {
            holder.typeView.setText(R.string.order_sub_label);
            holder.typeView.setBackgroundColor(UIUtils.getColor(context, R.color.app_not_avail));
            // Subtotal rows have no note, so the button is hidden and no listener is attached.
            holder.noteButton.setVisibility(View.GONE);
        } else {
            holder.typeView.setText(R.string.order_cmt_label);
            holder.typeView.setBackgroundColor(UIUtils.getColor(context, R.color.app_primary));
            holder.noteButton.setVisibility(View.VISIBLE);
            // Replaced on each bind. A view last used for a subtotal row has its button made
            // visible again here.
            holder.noteButton.setOnClickListener(new LineClickListener(position, commentListener));
        }
        return v;
    }

    /**
     * Builds a type 0 row. The holder is created and stored in the view tag only on first
     * inflation, so a recycled view reuses it and only the per-row state below is refreshed.
     */
    private View createProductView(final int position, View view, ViewGroup parent) {
        View v = view;

        OrderLineHolder holder;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.list_item_product, parent, false);
            holder = new OrderLineHolder(v, imageDisplayer, iconSize, ProductHolder.PriceMode.Both);
            // Set once at creation and not reset when the view is rebound.
            holder.setShipped(true);
            v.setTag(holder);

        } else {
            holder = (OrderLineHolder) v.getTag();
        }

        holder.setNoteVisible(true);
        holder.setNoteClickListener(new LineClickListener(position, commentListener));
        holder.bind(orderLines.get(position));

        return v;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType can return, which are 0 and 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        OrderLine line = orderLines.get(position);
        // For example, a subtotal line at position 3 gives 1 and is drawn by createCommentView,
        // while a product line gives 0.
        return line.isOrderCommentLine() || line.isSubtotalLine() ? 1 : 0;
    }

    public void setRelease(OrderRelease release) {
        if (release != null) {
            // The adapter holds the list returned by the release and reads it on every later call.
            orderLines = release.getOrderLines();
        } else orderLines = null;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, as after setRelease(null), counts as empty.
        return orderLines == null ? 0 : orderLines.size();
    }

    @Override
    public Object getItem(int position) {
        return orderLines.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a line's id changes when it moves.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View result;
        switch (getItemViewType(position)) {
            case 0:
                result = createProductView(position, view, parent);
                break;
            case 1:
                result = createCommentView(position, view, parent);
                break;
            default:
                result = null;
                break;
        }
        return result;
    }

}
