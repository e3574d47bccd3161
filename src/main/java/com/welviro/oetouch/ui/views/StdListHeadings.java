/*
 * Builds one-line, bold italic heading views for list sections, reusing a recycled row when the
 * list hands one back.
 */
package com.welviro.oetouch.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.welviro.sdk.util.UIUtils;

/**
 * contains functions for generating standard list headers, i.e. headers for sections in a list view to topic
 * areas (e.g. "Past Due")
 */
public abstract class StdListHeadings
{
	public static View cardHeading(Context context, View convertView, String text) {
		TextView charHeadingTv;

		// Any TextView passed back is reused as is, keeping the styling it got when first built.
		// Any other view, or null, leads to a new one.
		if (convertView instanceof TextView) {
			charHeadingTv = (TextView) convertView;
		} else {
			int defaultPadding = UIUtils.dpToPixels(8, context);
			charHeadingTv = new TextView(context);
			// Uses 8 dp on the left, top and right, and none at the bottom.
			charHeadingTv.setPadding(defaultPadding, defaultPadding, defaultPadding, 0);
			charHeadingTv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			charHeadingTv.setTextSize(18.0f);
			charHeadingTv.setTypeface(charHeadingTv.getTypeface(), Typeface.BOLD_ITALIC);
			charHeadingTv.setMaxLines(1);
			charHeadingTv.setTextIsSelectable(false);
		}

		charHeadingTv.setText(text);

		return charHeadingTv;
	}


}
