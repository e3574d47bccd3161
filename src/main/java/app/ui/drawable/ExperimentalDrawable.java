/*
 * A Drawable that draws nothing and ignores alpha and color filter changes while reporting itself
 * translucent; it also declares the Tintable interface.
 */
package app.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.design.internal.Experimental;

import app.tint.Tintable;

@Experimental
public class ExperimentalDrawable extends Drawable implements Tintable {

    @Override
    public void draw(Canvas canvas) {}

    @Override
    public void setAlpha(int alpha) {}

    @Override
    public void setColorFilter(ColorFilter cf) {}

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
