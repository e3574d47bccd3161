/*
 * Type whose tint can be set as one color, as a ColorStateList for state-dependent colors, or
 * through a PorterDuff blending mode, restricted to the library group.
 */
package app.tint;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface Tintable {
    void setTint(@ColorInt int tint);

    void setTintList(ColorStateList colorStateList);

    void setTintMode(PorterDuff.Mode mode);
}
