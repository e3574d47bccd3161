/*
 * Custom view that darkens everything outside the camera's framing rectangle, outlines that
 * rectangle and draws a horizontal line across its middle. It draws nothing until setCameraManager
 * supplies a manager whose getFramingRect returns a non-null rectangle.
 */
package com.welviro.oetouch.barcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import barcode.CameraManager;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

public class ViewfinderView extends View {
	
	private final int maskColor;
	private final int boxColor;
	private final int laserColor;
	
	/**
	 * One anti-aliased Paint is reused for every shape, so each step sets its color, style and
	 * width before drawing.
	 */
	private final Paint paint;

	private CameraManager cameraManager;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.maskColor = UIUtils.getColor(context, R.color.viewfinder_mask);
		this.laserColor = UIUtils.getColor(context, R.color.viewfinder_laser);
		this.boxColor = UIUtils.getColor(context, R.color.viewfinder_box);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (cameraManager == null) {
			return;
		}

		Rect frame = cameraManager.getFramingRect();
		if (frame == null) {
			return;
		}

		int width = getWidth(), height = getHeight();

		// mask areas outside of the framing rect
		paint.setColor(maskColor);
		paint.setStyle(Paint.Style.FILL);
		// Four mask strips cover the areas above, left of, right of and below the frame; the right
		// and bottom strips start one pixel past the frame edge.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		// draw a box around the frame rect
		paint.setColor(this.boxColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		canvas.drawRect(frame, paint);

		paint.setColor(this.laserColor);
		paint.setStrokeWidth(1);
		// Example: a frame with left 100, top 200, right 300 and bottom 400 gives offset 300, and
		// the line runs from x 112 to 288, inset 12 pixels on each side.
		int offset = (frame.height() / 2) + frame.top;
		canvas.drawLine(frame.left + 12, offset, frame.right - 12, offset, paint);
	}

	/**
	 * Does not invalidate the view; the new manager is first used on the next draw.
	 */
	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

}
