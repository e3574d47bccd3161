/*
 * Makes a CardView usable as a circular reveal widget, where drawing and opacity checks go
 * straight to CardView. The actual* methods give reveal code direct access to those same CardView
 * behaviours, separate from the public draw and isOpaque overrides.
 */
package circularreveal;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.design.circularreveal.CircularRevealWidget;
import android.support.v7.widget.CardView;

/**
 * A card view that is a circular reveal widget.
 */
public class CircularRevealCardView extends CardView implements CircularRevealWidget {

  protected CircularRevealCardView() {
    super(null,null);
  }

  /**
   * Draws exactly as CardView does, with no reveal clipping or overlay added here.
   */
  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);
  }

  /**
   * Gives reveal code an entry point to CardView's own drawing; here it produces the same output
   * as draw.
   */
  @Override
  public void actualDraw(Canvas canvas) {
    super.draw(canvas);
  }

  @Override
  public boolean actualIsOpaque() {
    return super.isOpaque();
  }

  @Override
  public void buildCircularRevealCache() {
    throw null;
  }

  @Override
  public void destroyCircularRevealCache() {
    throw null;
  }

  @Nullable
  @Override
  public CircularRevealWidget.RevealInfo getRevealInfo() {
    throw null;
  }

  /**
   * Mirrors actualIsOpaque, so both paths report CardView's own opacity.
   */
  @Override
  public boolean isOpaque() {
    return super.isOpaque();
  }

  @Override
  public void setRevealInfo(@Nullable CircularRevealWidget.RevealInfo revealInfo) {
    throw null;
  }

  @Override
  public int getCircularRevealScrimColor() {
    throw null;
  }

  @Override
  public void setCircularRevealScrimColor(@ColorInt int color) {
    throw null;
  }

  @Nullable
  public Drawable getCircularRevealOverlayDrawable() {
    throw null;
  }

  @Override
  public void setCircularRevealOverlayDrawable(@Nullable Drawable drawable) {
    throw null;
  }
}
