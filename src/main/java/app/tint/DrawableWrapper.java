/*
 * Type that holds another Drawable and lets callers read or replace the wrapped one.
 */
package app.tint;

import android.graphics.drawable.Drawable;
import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface DrawableWrapper {
    Drawable getWrappedDrawable();

    void setWrappedDrawable(Drawable drawable);
}
