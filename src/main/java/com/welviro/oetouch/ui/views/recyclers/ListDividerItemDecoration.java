/*
 * Draws the theme's list divider under every visible row and reserves room for it below each row.
 */
package com.welviro.oetouch.ui.views.recyclers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable listDivider;

    public ListDividerItemDecoration(Context context) {
        // Reads the listDivider attribute from the context's theme. The TypedArray is recycled
        // once the drawable has been taken.
        TypedArray styledAttributes = context.obtainStyledAttributes(null, new int[]{android.R.attr.listDivider});
        this.listDivider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Reserves exactly the divider's intrinsic height, such as 1 pixel for a 1-pixel drawable,
        // and onDrawOver fills that space.
        outRect.bottom = listDivider.getIntrinsicHeight();
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        // The divider spans the padded width and starts at each child's bottom edge, so it lands
        // in the gap reserved by getItemOffsets. Drawing over places it above row content.
        final int leftB = recyclerView.getPaddingLeft();
        final int rightB = recyclerView.getWidth() - recyclerView.getPaddingRight();

        final int dividerHeight = this.listDivider.getIntrinsicHeight();

        final int childCount = recyclerView.getChildCount();
        for (int ix = 0; ix < childCount; ++ix) {
            final View child = recyclerView.getChildAt(ix);
            final int top = child.getBottom();
            this.listDivider.setBounds(leftB, top, rightB, top + dividerHeight);

            this.listDivider.draw(canvas);
        }
    }
}
