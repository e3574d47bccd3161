/*
 * List adapter that shows the items of a backing list that pass an optional filter, inflating rows
 * from layout resources and filling them through a caller-supplied ViewBinder. setItems,
 * setFilter, setBinder and the filter's onChanged callback all go through notifyDataSetChanged,
 * which recomputes visibleItems before telling the list. As a result, positions refer to the
 * filtered list. The adapter registers itself as its filter's listener, so filter changes refresh
 * the rows.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welviro.sdk.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter<T> extends BaseAdapter implements ItemFilter.Listener {
    public interface ViewBinder<D> {
        void bindView(View view, D item, boolean dropDownInflated);
    }

    protected Context context;
    private int layoutRes;
    private Integer dropDownLayoutRes;

    protected List<T> items;
    /**
     * Either the same list as items when no filter is set, or a fresh list of the items the filter
     * matches, kept in their original order.
     */
    private List<T> visibleItems;
    private ViewBinder<T> binder;

    private ItemFilter<T> filter;

    public ItemAdapter(Context context, int layoutRes, ViewBinder<T> binder) {
        this(context, layoutRes, null, binder);
    }

    public ItemAdapter(Context context, int layoutRes, List<T> items, ViewBinder<T> binder) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.items = items;
        this.visibleItems = items;
        this.binder = binder;
    }

    /**
     * Example: items [a, b, c] with a filter matching a and c gives visibleItems [a, c]; with no
     * filter, or with null items, visibleItems is items itself.
     */
    private void rebuildVisible() {
        if (filter != null && items != null) {
            List<T> vis = new ArrayList<T>();
            for (T item : items) {
                if (filter.matches(item)) {
                    vis.add(item);
                }
            }

            visibleItems = vis;
        } else {
            visibleItems = items;
        }
    }

    @Override
    public void onChanged() {
        notifyDataSetChanged();
    }

    public List<T> copyVisibleItems() {
        return new ArrayList<T>(visibleItems);
    }

    /**
     * Compares by reference, not equals, and returns the position in the filtered list; it returns
     * -1 when the item is null, absent or hidden by the filter.
     */
    public int indexOfItem(T item) {
        if( item != null && visibleItems != null ) {
            int i;
            final int cnt = visibleItems.size();
            for( i = 0; i < cnt; i++ ) {
                if( visibleItems.get(i) == item ) {
                    return i;
                }
            }
        }

        return -1;
    }

    public List<T> copyItems() {
        return new ArrayList<T>(items);
    }

    /**
     * With a single view type, every recycled convertView comes from layoutRes; a subclass that
     * adds another kind of row raises this count.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    protected LayoutInflater inflater() {
        return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setDropDownLayout(int resource) {
        this.dropDownLayoutRes = resource;
    }

    @Override
    public int getCount() {
        return CollectionUtils.itemCount(visibleItems);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Without a drop-down layout, BaseAdapter's default builds the drop-down row through
        // getView.
        if (this.dropDownLayoutRes == null) {
            return super.getDropDownView(position, convertView, parent);
        }

        if (binder == null) {
            throw new IllegalStateException("ViewBinder cannot be null!");
        }

        T item = visibleItems.get(position);

        if (convertView == null) {
            convertView = inflater().inflate(this.dropDownLayoutRes, parent, false);
        }

        binder.bindView(convertView, item, true);
        return convertView;
    }

    @Override
    public T getItem(int position) {
        return CollectionUtils.hasItems(visibleItems) ? visibleItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when filtering or item changes shift rows.
        return CollectionUtils.hasItems(visibleItems) ? position : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (binder == null) {
            throw new IllegalStateException("ViewBinder cannot be null!");
        }

        T item = visibleItems.get(position);

        if (convertView == null) {
            convertView = inflater().inflate(layoutRes, parent, false);
        }

        binder.bindView(convertView, item, false);
        return convertView;
    }

    public void setFilter(ItemFilter<T> filter) {
        // The old filter is detached before the new one attaches, so a replaced filter can no
        // longer refresh this adapter.
        if (this.filter != null) {
            this.filter.setListener(null);
        }

        this.filter = filter;

        if (this.filter != null) {
            this.filter.setListener(this);
        }

        notifyDataSetChanged();
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setBinder(ViewBinder<T> binder) {
        this.binder = binder;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        rebuildVisible();
        super.notifyDataSetChanged();
    }
}
