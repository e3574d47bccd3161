/*
 * Paints horizontal rule lines under an edit text's rows, filling the whole measured height rather
 * than only the rows holding text. The rect and paint are built once in the constructor and reused
 * by every draw pass.
 */
package com.welviro.oetouch.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

/**
 * An edit text that shows rules
 */
public class RuledEditText extends AppCompatEditText {
	private Rect rect;
	private Paint paint;


	// constructor for creating the view from code
	public RuledEditText(Context context) {
		this(context, null);
	}


	public RuledEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		rect = new Rect();

		int lineColor = UIUtils.getColor(context, R.color.lt_gray_bg);

		// paint object for drawing in onDraw
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(lineColor);
	}


	@Override
	protected void onDraw(@NonNull Canvas canvas) {
		int count = getLineCount();
		if (count > 0) {
			Rect r = rect;
			Paint paint = this.paint;
			int baseline = getLineBounds(0, r);
			int height = getLineHeight();
			// Rules fill the view's height, not just the text. A 200 px tall view with 40 px lines
			// gets 200 / 40 = 5 rules, even when it holds one line of text.
			int lineCount = getMeasuredHeight() / height;

			for (int i = 0; i < lineCount; i++) {
				// Each rule sits one pixel below a baseline. Rules start at the first line's
				// baseline and step down by the line height.
				canvas.drawLine(r.left, baseline + 1, r.right, baseline + 1, paint);
				baseline += height;
			}
			// this must be called after drawing
		 	super.onDraw(canvas);
		}
	}

}
