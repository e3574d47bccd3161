/*
 * A drawable that paints one fixed string at a fixed offset with its own paint. The string's pixel
 * bounds are measured once at construction and serve as the intrinsic size, so callers set bounds
 * from them before use.
 */
package com.welviro.oetouch.ui.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * a Drawable for displaying strings. The string associated with this drawable can only be set at creation time. Use
 * this uniquely for drawing the title on a compound button
 */
public class TitleDrawable extends Drawable {

    private final String title;
    private final Paint paint;
    private final Rect titleBounds;
    private final float titlePosX, titlePosY;

    public TitleDrawable(String title, int titleColor, float titleSize, Typeface titleFace, float titlePosX, float titlePosY) {
        super();
        this.title = title;

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(titleColor);
        paint.setTextSize(titleSize);
        paint.setAntiAlias(true);
        paint.setTypeface(titleFace);

        titleBounds = new Rect();
        // Gets the tight bounds of the glyphs as drawn with this paint's size and typeface; title
        // must not be null.
        paint.getTextBounds(title, 0, title.length(), titleBounds);

        this.titlePosX = titlePosX;
        this.titlePosY = titlePosY;
    }

    @Override
    public void draw(Canvas canvas) {
        // The y value is the text baseline, not its top, so the position given at construction
        // places the baseline.
        canvas.drawText(title, titlePosX, titlePosY, paint);
    }

    @Override
    public int getIntrinsicHeight() {
        return titleBounds.height();
    }

    @Override
    public int getIntrinsicWidth() {
        return titleBounds.width();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because text leaves most of its area unpainted and alpha can be
        // lowered.
        return PixelFormat.TRANSLUCENT;
    }
}
