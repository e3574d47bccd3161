/*
 * A FrameLayout whose content is the view_fab_spacer layout, inflated directly into it so the
 * spacer can be placed in other layouts as one view.
 */
package com.welviro.oetouch.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.inlinelectric.oetouch.R;

public class FabSpacerView extends FrameLayout
{
    public FabSpacerView(Context context)
    {
        this(context, null);
    }

    public FabSpacerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_fab_spacer, this, true);
    }
}
