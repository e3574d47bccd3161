/*
 * Base RecyclerView adapter that tracks which adapter positions are checked and keeps that set
 * across instance-state saves. It routes row clicks, check-indicator taps and in-row view events
 * from each bound holder to the registered listeners. Each bind gives the holder one shared inner
 * listener and the current checked flag. Toggling a check updates the set, rebinds that row and
 * asks the attached MultiSelectMenu to refresh. The menu and the adapter hold references to each
 * other, so selection changes and menu actions stay in step.
 */
package com.welviro.oetouch.ui.views.recyclers;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.MenuRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> implements MultiSelectAdapter {
    private static final String CHECKED_KEY = "recycler.BaseAdapeter.checkedPositions";

    /**
     * Maps adapter position to checked flag. Unchecking stores false rather than removing the key,
     * so readers must test the value, not just the key. Selection follows positions, not item
     * identity.
     */
    private final SparseBooleanArray checkedPositions;
    protected final Context context;
    private MultiSelectMenu contextMenu;
    private OnItemClickListener<VH> onItemClickListener;
    private OnItemViewEventListener onItemViewEventListener;
    private final ItemViewActionListener itemViewActionListener;

    public BaseAdapter(Context context, Bundle instanceState) {
        this.context = context;
        checkedPositions = new SparseBooleanArray();
        itemViewActionListener = new ItemViewActionListener();

        // Restoring in the constructor lets the first bind already show the saved checks.
        if (instanceState != null) {
            restoreInstanceState(instanceState);
        }
    }

    @Override
    public void clearSelectedItems() {
        checkedPositions.clear();

        notifyDataSetChanged();
        if (contextMenu != null) {
            contextMenu.update();
        }
    }

    public MultiSelectMenu getMultiSelectMenu() {
        return contextMenu;
    }

    @Override
    public List<Integer> getSelectedItemPositions() {
        // SparseBooleanArray keys come back in ascending order. For example, checks at 5 and 2,
        // with 3 checked and then unchecked, yield [2, 5].
        List<Integer> output = new ArrayList<>();
        int count = checkedPositions.size();
        for (int ix = 0; ix < count; ++ix) {
            if (checkedPositions.valueAt(ix)) {
                output.add(checkedPositions.keyAt(ix));
            }
        }
        return output;
    }

    public void restoreInstanceState(Bundle instanceState) {
        // Restoring only adds to the current set and never clears existing checks first.
        int[] checked = instanceState.getIntArray(CHECKED_KEY);
        if (checked != null && checked.length > 0) {
            for (int ix : checked) {
                checkedPositions.put(ix, true);
            }
        }
    }

    public void saveInstanceState(Bundle instanceState) {
        List<Integer> checked = getSelectedItemPositions();
        int count = checked.size();

        // With nothing checked no key is written, so a later restore finds null and keeps the set
        // empty.
        if (count > 0) {
            int[] output = new int[count];
            for (int ix = 0; ix < count; ++ix) {
                output[ix] = checked.get(ix);
            }

            instanceState.putIntArray(CHECKED_KEY, output);
        }
    }

    public void setMultiSelectMenu(@MenuRes int resId, MultiSelectMenu.Callback callback) {
        setMultiSelectMenu(new MultiSelectMenu(context, resId, callback));
    }

    public void setOnItemClickListener(OnItemClickListener<VH> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemViewEventListener(OnItemViewEventListener<VH> onItemViewEventListener) {
        this.onItemViewEventListener = onItemViewEventListener;
    }

    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        // The payload-aware super call falls through to the plain two-argument bind, after which
        // the shared listener and check state are reapplied. A recycled holder whose position has
        // no entry reads false and shows unchecked.
        super.onBindViewHolder(holder, position, payloads);

        holder.setOnViewActionListener(this.itemViewActionListener);
        holder.setChecked(checkedPositions.get(position));
    }

    public void setMultiSelectMenu(MultiSelectMenu menu) {
        contextMenu = menu;
        // Attaching links the menu back to this adapter and refreshes it at once. With nothing
        // selected, that refresh dismisses the menu unless the callback keeps it.
        if (contextMenu != null) {
            contextMenu.setAdapter(this);
            contextMenu.update();
        }
    }

    private class ItemViewActionListener implements BaseViewHolder.OnViewActionListener {
        @Override
        public void onViewCheckedIndicatorClick(BaseViewHolder itemHolder) {
            final int dataPosition = itemHolder.getAdapterPosition();
            // An absent key reads as false, so the first tap checks the row and the next one
            // unchecks it.
            boolean checked = !checkedPositions.get(dataPosition);
            checkedPositions.put(dataPosition, checked);
            notifyItemChanged(dataPosition);

            if (contextMenu != null) {
                contextMenu.update();
            }
        }

        @Override
        public void onViewClick(BaseViewHolder itemHolder) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick((VH) itemHolder);
            }
        }

        @Override
        public void onViewDrag(BaseViewHolder itemHolder) {

        }

        @Override
        public void onViewEvent(BaseViewHolder itemHolder, int eventId, @IdRes int sourceViewId, String sourceViewValue) {
            // Events are dropped while the holder has no adapter position (a negative value), so
            // an event only carries holders bound to a real row.
            if (onItemViewEventListener != null && itemHolder.getAdapterPosition() >= 0 ) {
                ItemViewEvent event = new ItemViewEvent(itemHolder, eventId, sourceViewId, sourceViewValue);
                onItemViewEventListener.onItemViewEvent(event);
            }
        }
    }

    /**
     * Receives the holder whose row was clicked. It is only called when that holder is clickable
     * and has a listener attached.
     */
    public interface OnItemClickListener<IH extends BaseViewHolder> {
        void onItemClick(IH itemHolder);
    }
}
