/*
 * Sizes its single child to a two-to-one banner: the child's measured width sets the height at
 * half of it, and the child is then laid out to fill the container. Measuring or laying out with
 * any other child count throws.
 */
package com.welviro.oetouch.ui.people;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class PictureImageSizer extends ViewGroup {

	public PictureImageSizer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if ( getChildCount() != 1 ) {
			throw new IllegalStateException("PictureImageSizer requires a single ImageView child");
		}
		View pictureView = getChildAt(0);
		pictureView.layout(0, 0, r - l, b - t);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if ( getChildCount() != 1 ) {
			throw new IllegalStateException("PictureImageSizer requires a single ImageView child");
		}

		View picView = getChildAt(0);
		measureChild(picView, widthMeasureSpec, heightMeasureSpec);

		// height is half the measured width
		int width = picView.getMeasuredWidth();
		// For example, a width of 301 gives 150.5, which rounds to 151.
		int height = Math.round(width * 0.5f);

		int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		measureChild(picView, widthSpec, heightSpec);

		// The parent's limits can override the wanted size; an exact height of 200 gives 200 here
		// while the child measured 150, and the layout pass then stretches the child to 200.
		int measuredWidth = resolveSize(width, widthMeasureSpec);
		int measuredHeight = resolveSize(height, heightMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);
	}
}
