/*
 * Builds a two-layer cart icon and sets it on a menu item or an image button, but only when
 * UIUtils.hasLollipop() returns false; otherwise the existing icon is kept. The base layer is
 * tinted with R.color.app_primary and the badge layer with R.color.cart_add_badge.
 */
package com.welviro.oetouch.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.widget.ImageButton;

import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

/**
 * Abstract and holding only static members, so it serves as a helper holder and cannot be
 * instantiated.
 */
public abstract class AddToCartIcon
{
    private static Drawable createTintedDrawable(Context context, boolean asActionIcon)
    {
        @DrawableRes int baseId;
        @DrawableRes int addedId;
        // The action-bar variant uses the ic_action_to_cart pair; buttons use the
        // ic_button_to_cart pair.
        if (asActionIcon)
        {
            baseId = R.drawable.ic_action_to_cart_base;
            addedId = R.drawable.ic_action_to_cart_badge;
        }
        else
        {
            baseId = R.drawable.ic_button_to_cart_base;
            addedId = R.drawable.ic_button_to_cart_badge;
        }

        // Index 0 is drawn first, so the badge at index 1 paints over the base.
        Drawable[] layers = new Drawable[2];

        layers[0] = UIUtils.tintDrawable(
                context, ContextCompat.getDrawable(context, baseId), R.color.app_primary);

        layers[1] = UIUtils.tintDrawable(
                context, ContextCompat.getDrawable(context, addedId), R.color.cart_add_badge);

        return new LayerDrawable(layers);
    }

    public static void fixIcon(Context context, MenuItem item)
    {
        if (!UIUtils.hasLollipop())
        {
            Drawable icon = createTintedDrawable(context, true);
            item.setIcon(icon);
        }
    }

    public static void fixIcon(Context context, ImageButton button)
    {
        if (!UIUtils.hasLollipop())
        {
            Drawable icon = createTintedDrawable(context, false);
            button.setImageDrawable(icon);
        }
    }
}
