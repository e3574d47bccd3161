/*
 * Adapter that reads its rows from a Cursor. It moves the cursor to a position before each id,
 * view-type or bind query and hands the positioned cursor to subclass hooks. A null cursor means
 * an empty list.
 */
package com.welviro.oetouch.ui.views.recyclers;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

public abstract class CursorAdapter<VH extends BaseViewHolder> extends BaseAdapter<VH> {
    protected Context context;
    /**
     * Every query moves this shared cursor, so hooks must not rely on where an earlier call left
     * it.
     */
    private Cursor cursor;

    public CursorAdapter(Context context, Bundle instanceState) {
        this(context, null, instanceState);
    }

    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public int getItemCount() {
        if (cursor != null) {
            return cursor.getCount();
        }

        return 0;
    }

    @Override
    public long getItemId(int position) {
        if (cursor != null) {
            cursor.moveToPosition(position);
            return getItemId(cursor);
        }

        return RecyclerView.NO_ID;
    }

    @Override
    public int getItemViewType(int position) {
        if (cursor != null) {
            cursor.moveToPosition(position);
            return getItemViewType(cursor);
        }
        return 0;
    }

    public void swapCursor(Cursor cursor) {
        // The old cursor is replaced without being closed here, so closing it stays with the
        // caller. The full data-set notice rebinds every row.
        this.cursor = cursor;

        notifyDataSetChanged();
    }

    public CursorAdapter(Context context, Cursor cursor, Bundle instanceState) {
        super(context, instanceState);

        this.context = context;
        this.cursor = cursor;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (cursor != null) {
            cursor.moveToPosition(position);
            onBindViewHolder(holder, cursor);
        }
    }

    /**
     * The default NO_ID means no stable ids unless a subclass overrides this.
     */
    protected long getItemId(Cursor cursor) {
        return RecyclerView.NO_ID;
    }

    /**
     * By default every row has the same view type, 0.
     */
    protected int getItemViewType(Cursor cursor) {
        return 0;
    }

    protected abstract void onBindViewHolder(VH itemHolder, Cursor cursor);
}
