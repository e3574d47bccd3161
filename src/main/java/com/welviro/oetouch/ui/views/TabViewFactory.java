/*
 * Inflates the tab indicator layout and puts a string resource into its title view, returning the
 * layout's root.
 */
package com.welviro.oetouch.ui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.inlinelectric.oetouch.R;

/**
 * A factory to construct the views needed for tab indicators
 */
public class TabViewFactory {

    public static View newTabView(Context context, int titleResId) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With no parent given, the root's own layout attributes are not applied here; whoever
        // adds the view supplies its parameters.
        View tabView = inflater.inflate(R.layout.tab_indicator, null);
        TextView tv = (TextView) tabView.findViewById(R.id.title_view);
        tv.setText(titleResId);
        return tabView;
    }

}
