/*
 * Static helpers for RecyclerView setup: a vertical linear list with theme dividers, and scrolling
 * to a position.
 */
package com.welviro.oetouch.ui.views.recyclers;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class Recyclers {
    public static void scrollToListPosition(RecyclerView recycler, int position) {
        // Requires a layout manager already set, for example by styleAsList.
        recycler.getLayoutManager().scrollToPosition(position);
    }

    public static void styleAsList(Context context, RecyclerView target) {
        target.setLayoutManager(new LinearLayoutManager(context));
        target.addItemDecoration(new ListDividerItemDecoration(context));
    }
}
