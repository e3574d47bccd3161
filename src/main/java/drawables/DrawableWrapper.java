/*
 * Forwards drawing, sizing, padding, state, level, bounds, alpha, color filter and tint calls to
 * one inner Drawable. The wrapper also registers itself as that drawable's callback and routes the
 * inner drawable's invalidate, schedule and unschedule requests through its own callback. To the
 * host view, the inner drawable therefore looks like this wrapper. Auto-mirroring, hotspot, tint
 * and jump-to-state go through DrawableCompat rather than straight to the inner drawable.
 */
package drawables;

import static android.support.annotation.RestrictTo.Scope.LIBRARY_GROUP;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * Drawable which delegates all calls to its wrapped {@link Drawable}.
 *
 * @hide
 */
@RestrictTo({LIBRARY_GROUP})
public class DrawableWrapper extends Drawable implements Drawable.Callback {
    // Most delegating methods dereference this directly, so they need setWrapped to have been
    // given a non-null drawable before they run.
    private Drawable wrapped;

    public DrawableWrapper(@Nullable Drawable drawable) {
        setWrapped(drawable);
    }

    /**
     * @return the wrapped {@link Drawable}.
     */
    @Nullable
    public Drawable getWrapped() {
        return wrapped;
    }

    /**
     * Sets the wrapped {@link Drawable}.
     * @param wrapped The wrapped {@link Drawable}. May be {@code null}.
     */
    public void setWrapped(@Nullable Drawable wrapped) {
        // The old drawable's callback is cleared so it no longer invalidates or schedules through
        // this wrapper once it has been replaced.
        if (this.wrapped != null) {
            this.wrapped.setCallback(null);
        }
        this.wrapped = wrapped;
        if (wrapped != null) {
            // With the wrapper as callback, the inner drawable's invalidate, schedule and
            // unschedule calls arrive at the three Callback methods below.
            wrapped.setCallback(this);
        }
    }

    @Override
    public void draw(final Canvas canvas) {
        wrapped.draw(canvas);
    }

    @Override
    public int getChangingConfigurations() {
        return wrapped.getChangingConfigurations();
    }

    @Override
    @Nullable
    public Drawable getCurrent() {
        return wrapped.getCurrent();
    }

    @Override
    public int getIntrinsicHeight() {
        return wrapped.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return wrapped.getIntrinsicWidth();
    }

    @Override
    public int getMinimumHeight() {
        return wrapped.getMinimumHeight();
    }

    @Override
    public int getMinimumWidth() {
        return wrapped.getMinimumWidth();
    }

    @Override
    public int getOpacity() {
        return wrapped.getOpacity();
    }

    @Override
    public boolean getPadding(@NonNull final Rect padding) {
        return wrapped.getPadding(padding);
    }

    @Override
    @NonNull
    public int[] getState() {
        return wrapped.getState();
    }

    @Override
    @Nullable
    public Region getTransparentRegion() {
        return wrapped.getTransparentRegion();
    }

    @Override
    public void invalidateDrawable(@NonNull final Drawable who) {
        // The inner drawable's request is turned into a request for this wrapper, so the host view
        // redraws the wrapper, which then draws the inner drawable.
        invalidateSelf();
    }

    @Override
    public boolean isAutoMirrored() {
        // DrawableCompat handles platform levels where the Drawable method is missing; the inner
        // drawable's own setting is returned.
        return DrawableCompat.isAutoMirrored(wrapped);
    }

    @Override
    public boolean isStateful() {
        return wrapped.isStateful();
    }

    @Override
    public void jumpToCurrentState() {
        DrawableCompat.jumpToCurrentState(wrapped);
    }

    @Override
    protected void onBoundsChange(@NonNull final Rect bounds) {
        // Bounds set on the wrapper are copied to the inner drawable, so it draws in the same
        // rectangle.
        wrapped.setBounds(bounds);
    }

    @Override
    protected boolean onLevelChange(final int level) {
        // The inner drawable's answer tells the framework whether the level change needs a redraw.
        return wrapped.setLevel(level);
    }

    @Override
    public void scheduleDrawable(@NonNull final Drawable who,
                                 @NonNull final Runnable what,
                                 final long when) {
        // Animation frames requested by the inner drawable are scheduled through this wrapper's
        // callback, for the same reason invalidations are.
        scheduleSelf(what, when);
    }

    @Override
    public void setAlpha(final int alpha) {
        wrapped.setAlpha(alpha);
    }

    @Override
    public void setAutoMirrored(final boolean mirrored) {
        DrawableCompat.setAutoMirrored(wrapped, mirrored);
    }

    @Override
    public void setChangingConfigurations(final int configs) {
        wrapped.setChangingConfigurations(configs);
    }

    @Override
    public void setColorFilter(@Nullable final ColorFilter cf) {
        wrapped.setColorFilter(cf);
    }

    @Override
    public void setDither(final boolean dither) {
        wrapped.setDither(dither);
    }

    @Override
    public void setFilterBitmap(final boolean filter) {
        wrapped.setFilterBitmap(filter);
    }

    @Override
    public void setHotspot(final float x, final float y) {
        // Hotspot coordinates go to the inner drawable, which uses them for effects that depend on
        // touch position.
        DrawableCompat.setHotspot(wrapped, x, y);
    }

    @Override
    public void setHotspotBounds(final int left, final int top, final int right, final int bottom) {
        DrawableCompat.setHotspotBounds(wrapped, left, top, right, bottom);
    }

    @Override
    public boolean setState(@NonNull final int[] stateSet) {
        // The result reports whether the inner drawable's appearance changed for the new state
        // set.
        return wrapped.setState(stateSet);
    }

    @Override
    public void setTint(final int tintColor) {
        DrawableCompat.setTint(wrapped, tintColor);
    }

    @Override
    public void setTintList(final ColorStateList tint) {
        DrawableCompat.setTintList(wrapped, tint);
    }

    @Override
    public void setTintMode(final PorterDuff.Mode tintMode) {
        DrawableCompat.setTintMode(wrapped, tintMode);
    }

    @Override
    public boolean setVisible(final boolean visible, final boolean restart) {
        return super.setVisible(visible, restart) || wrapped.setVisible(visible, restart);
    }

    @Override
    public void unscheduleDrawable(@NonNull final Drawable who, @NonNull final Runnable what) {
        // Matches scheduleDrawable: removal goes through this wrapper's callback as well.
        unscheduleSelf(what);
    }

}
