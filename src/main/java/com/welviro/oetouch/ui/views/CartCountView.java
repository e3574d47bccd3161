/*
 * Shows a cart icon with a badge holding the cart count, for use as an action-bar view. It
 * registers itself with CartManager when attached to a window and receives counts through
 * cartCountChanged. A tap is turned into a synthetic menu selection, so the hosting OETActivity
 * handles it like its cart menu item.
 */
package com.welviro.oetouch.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.util.AttributeSet;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welviro.oetouch.managers.CartManager;
import com.welviro.oetouch.ui.OETActivity;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

public class CartCountView extends RelativeLayout implements CartManager.CartListener, View.OnClickListener
{
    /**
     * Badge text from R.id.count_view; cartCountChanged uses it without a null check, so
     * action_view_cart must contain it.
     */
    private TextView countView;

    public CartCountView(Context context)
    {
        this(context, null);
    }

    public CartCountView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true puts the layout's children directly under this RelativeLayout, so the
        // findViewById calls below find them.
        inflater.inflate(R.layout.action_view_cart, this, true);

        countView = (TextView)findViewById(R.id.count_view);
        ImageView icon = (ImageView)findViewById(R.id.cart_icon);
        if (icon != null)
        {
            // Raising the icon puts the badge beneath it until cartCountChanged raises the badge
            // again.
            icon.bringToFront();
            UIUtils.tintIcon(getContext(), icon, R.color.app_primary);
        }

        // The whole view is the click target, not only the icon.
        setOnClickListener(this);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void cartCountChanged(int newCount)
    {
        // Zero hides the badge with GONE, so it takes no space. Any other value, negatives
        // included, is shown as plain decimal text; for example 3 shows "3".
        if (newCount == 0)
        {
            countView.setVisibility(GONE);
        }
        else
        {
            countView.setText(Integer.toString(newCount));
            countView.setVisibility(VISIBLE);
            // Moves the badge above the icon raised in the constructor, so the number draws over
            // it.
            countView.bringToFront();
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // Registration runs on each attach, passing the context along with this listener.
        CartManager.registerListener(this, getContext());
    }

    @Override
    public void onClick(View v)
    {
        Context baseContext = getContext();
        // Exactly one ContextThemeWrapper layer is unwrapped to reach the activity. If the context
        // is wrapped twice, or is not an OETActivity, a tap does nothing.
        if (baseContext instanceof ContextThemeWrapper)
            baseContext = ((ContextThemeWrapper)baseContext).getBaseContext();

        // The activity receives an item whose id is R.id.menu_cart, so its option handling treats
        // the tap like the real cart item.
        if (baseContext instanceof OETActivity) {
            ((OETActivity)baseContext).onOptionsItemSelected(new CartMenuItem());
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    /**
     * MenuItem that carries only the R.id.menu_cart id. Every other getter returns null, 0 or
     * false, and each setter that returns a MenuItem returns null instead of this item, so a
     * receiver should read nothing but getItemId().
     */
    private static class CartMenuItem implements MenuItem
    {
        @Override
        public int getItemId()
        {
            return R.id.menu_cart;
        }

        @Override
        public int getGroupId()
        {
            return 0;
        }

        @Override
        public int getOrder()
        {
            return 0;
        }

        @Override
        public MenuItem setTitle(CharSequence title)
        {
            return null;
        }

        @Override
        public MenuItem setTitle(int title)
        {
            return null;
        }

        @Override
        public CharSequence getTitle()
        {
            return null;
        }

        @Override
        public MenuItem setTitleCondensed(CharSequence title)
        {
            return null;
        }

        @Override
        public CharSequence getTitleCondensed()
        {
            return null;
        }

        @Override
        public MenuItem setIcon(Drawable icon)
        {
            return null;
        }

        @Override
        public MenuItem setIcon(int iconRes)
        {
            return null;
        }

        @Override
        public Drawable getIcon()
        {
            return null;
        }

        @Override
        public MenuItem setIntent(Intent intent)
        {
            return null;
        }

        @Override
        public Intent getIntent()
        {
            return null;
        }

        @Override
        public MenuItem setShortcut(char numericChar, char alphaChar)
        {
            return null;
        }

        @Override
        public MenuItem setNumericShortcut(char numericChar)
        {
            return null;
        }

        @Override
        public char getNumericShortcut()
        {
            return 0;
        }

        @Override
        public MenuItem setAlphabeticShortcut(char alphaChar)
        {
            return null;
        }

        @Override
        public char getAlphabeticShortcut()
        {
            return 0;
        }

        @Override
        public MenuItem setCheckable(boolean checkable)
        {
            return null;
        }

        @Override
        public boolean isCheckable()
        {
            return false;
        }

        @Override
        public MenuItem setChecked(boolean checked)
        {
            return null;
        }

        @Override
        public boolean isChecked()
        {
            return false;
        }

        @Override
        public MenuItem setVisible(boolean visible)
        {
            return null;
        }

        @Override
        public boolean isVisible()
        {
            return false;
        }

        @Override
        public MenuItem setEnabled(boolean enabled)
        {
            return null;
        }

        @Override
        public boolean isEnabled()
        {
            return false;
        }

        @Override
        public boolean hasSubMenu()
        {
            return false;
        }

        @Override
        public SubMenu getSubMenu()
        {
            return null;
        }

        @Override
        public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener)
        {
            return null;
        }

        @Override
        public ContextMenu.ContextMenuInfo getMenuInfo()
        {
            return null;
        }

        @Override
        public void setShowAsAction(int actionEnum)
        {

        }

        @Override
        public MenuItem setShowAsActionFlags(int actionEnum)
        {
            return null;
        }

        @Override
        public MenuItem setActionView(View view)
        {
            return null;
        }

        @Override
        public MenuItem setActionView(int resId)
        {
            return null;
        }

        @Override
        public View getActionView()
        {
            return null;
        }

        @Override
        public MenuItem setActionProvider(ActionProvider actionProvider)
        {
            return null;
        }

        @Override
        public ActionProvider getActionProvider()
        {
            return null;
        }

        @Override
        public boolean expandActionView()
        {
            return false;
        }

        @Override
        public boolean collapseActionView()
        {
            return false;
        }

        @Override
        public boolean isActionViewExpanded()
        {
            return false;
        }

        @Override
        public MenuItem setOnActionExpandListener(OnActionExpandListener onActionExpandListener)
        {
            return null;
        }
    }
}
