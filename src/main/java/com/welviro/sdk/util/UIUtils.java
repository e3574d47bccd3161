/*
 * Static Android UI helpers: reading editor actions, showing and hiding the soft keyboard, binding
 * @UIOutlet fields to views, dp and theme conversions, configuration checks, and tinting
 * drawables, menu icons and image views. connectUIOutlets wraps an activity or a root view in a
 * ViewFinder, then bindOutlets walks the holder's class hierarchy, looks up each annotated id
 * through the finder and assigns the view by reflection. The Fragment overloads only forward
 * fragment.getActivity() to the Context overloads, so a detached fragment passes a null context.
 * No state is kept between calls.
 */
package com.welviro.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;

import java.lang.reflect.Field;

public abstract class UIUtils {
    /**
     * Enter on a hardware keyboard arrives as IME_NULL with a KeyEvent; only the first key-down
     * counts, so key-up and auto-repeat events do not start a second search. IME_NULL with no
     * event counts as a search, IME_ACTION_SEARCH always does, and any other action id does not.
     */
    public static boolean isSearchAction(int actionId, KeyEvent event) {
        boolean ret = true;

        if (actionId == EditorInfo.IME_NULL) {
            ret = (event == null) || ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)
                        && (event.getRepeatCount() == 0));
        } else if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            ret = false;
        }

        return ret;
    }

    /**
     * Forwards to clearFocusIfActive, whose parameters come in the opposite order.
     */
    @Deprecated
    public static void clearFocus(@Nullable EditText editText, @Nullable Context context) {
        clearFocusIfActive(context, editText);
    }

    /**
     * Only fields that currently hold focus are touched: the keyboard for that field's window is
     * hidden, then focus is dropped. A null context or an empty list does nothing.
     */
    public static void clearFocusIfActive(@Nullable Context context, EditText... editTexts) {
        if ((context == null) || (editTexts == null) || (editTexts.length == 0))
            return;

        for (EditText editText : editTexts) {
            if (editText.hasFocus()) {
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                editText.clearFocus();
            }
        }
    }

    /**
     * Removes any colour filter, which undoes the ImageView and ImageButton tintIcon overloads
     * since those tint through setColorFilter.
     */
    public static void clearTint(ImageView view) {
        if (view != null) {
            view.setColorFilter(null);
        }
    }

    public static void connectUIOutlets(Activity activity) {
        ViewFinder viewFinder = new ViewFinder(activity);

        bindOutlets(viewFinder, activity);
    }

    /**
     * Searches only below view and fills the fields of holder, which need not be a view itself.
     */
    public static void connectUIOutlets(View view, Object holder) {
        ViewFinder viewFinder = new ViewFinder(view);

        bindOutlets(viewFinder, holder);
    }

    /**
     * Field rules: an id of 0 is skipped; a found view whose class cannot be assigned to the
     * field's type throws; a missing view throws only when required is true, and an optional
     * missing view leaves the field as it was.
     */
    private static void bindOutlets(ViewFinder finder, Object holder) {
        // The RuntimeExceptions thrown below reach the caller, and an access failure is rethrown
        // wrapped, so a failed bind is reported where it happens.
        try {
            Class<?> currentClass = holder.getClass();

            while (currentClass != null) {
                // getDeclaredFields returns only this class's own fields, including private ones,
                // which is why the outer loop climbs to superclasses to reach inherited outlets.
                Field[] fields = currentClass.getDeclaredFields();

                for (Field field : fields) {
                    UIOutlet outletAnnotation = field.getAnnotation(UIOutlet.class);

                    if (outletAnnotation != null) {
                        int viewId = outletAnnotation.value();

                        if (viewId != 0) {
                            boolean required = outletAnnotation.required();

                            View component = finder.findView(viewId);

                            if (component != null) {
                                Class<?> expectedClass = field.getType();

                                // A field may be declared as a supertype: a View field accepts a
                                // TextView, but a TextView field given an ImageView throws.
                                if (expectedClass.isAssignableFrom(component.getClass())) {
                                    field.setAccessible(true);

                                    //noinspection unchecked
                                    field.set(holder, component);
                                } else {
                                    throw new RuntimeException(String.format(
                                    "Invalid component type for field: %s",
                                    field.getName()));
                                }
                            } else if (required) {
                                throw new RuntimeException(String.format(
                                "View component for Field: %s was not found",
                                field.getName()));
                            }
                        }
                    }
                }

                // Climbing stops at the first superclass whose package name starts with android,
                // e.g. android.app.Activity for an activity subclass, so framework fields are
                // never scanned; for a plain holder it ends after java.lang.Object, whose
                // superclass is null.
                currentClass = currentClass.getSuperclass();

                if (currentClass != null) {
                    Package aPackage = currentClass.getPackage();

                    if ((aPackage != null) && aPackage.getName().startsWith("android"))
                        currentClass = null;
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Multiplies dp by the display density and adds 0.5 before the int cast, rounding to nearest:
     * 3 dp at density 1.5 is 4.5 + 0.5 = 5 px, and 10 dp at 2.625 is 26.25 + 0.5 = 26.75, cast to
     * 26. With a null context the input comes back unchanged.
     */
    public static int dpToPixels(int actualDpi, @Nullable Context context) {
        int ret = actualDpi;

        if (context != null) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

            float density = displayMetrics.density;

            ret = (int)(actualDpi * density + 0.5f);
        }

        return ret;
    }

    /**
     * Debug output to standard out; densityDpi values other than the six listed, such as
     * DENSITY_XXXHIGH, print as Unknown.
     */
    public static void dumpDisplayMetrics(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int densityDPI = metrics.densityDpi;

        String densityDPIString;

        switch (densityDPI) {
        case DisplayMetrics.DENSITY_HIGH:
            densityDPIString = "HDPI";
            break;
        case DisplayMetrics.DENSITY_XHIGH:
            densityDPIString = "XHDPI";
            break;
        case DisplayMetrics.DENSITY_XXHIGH:
            densityDPIString = "XXHDPI";
            break;
        case DisplayMetrics.DENSITY_LOW:
            densityDPIString = "LDPI";
            break;
        case DisplayMetrics.DENSITY_TV:
            densityDPIString = "TVDPI";
            break;
        case DisplayMetrics.DENSITY_MEDIUM:
            densityDPIString = "MDPI";
            break;
        default:
            densityDPIString = "Unknown";
        }

        float density = metrics.density;
        float scaledDensity = metrics.scaledDensity;

        float xdpi = metrics.xdpi;
        float ydpi = metrics.ydpi;

        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        System.out.println("******* Display Metrics **********");
        System.out.println("Density DPI: " + densityDPIString + "\nDensity Scale Factor: " + density + "\nScaled Density: "
        + scaledDensity + "\nActual DPI: (" + xdpi + ", " + ydpi + ")\nScreen Size: (" + screenWidth + ", "
        + screenHeight + ")");
        System.out.println("**********************************");
    }

    /**
     * Gives "Unknown" when context is null or the package manager cannot find this app's own
     * package; otherwise the manifest's versionName.
     */
    public static String getAppVersion(@Nullable Context context) {
        String ret = "Unknown";

        if (context != null) {
            String packageName = context.getPackageName();

            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);

                ret = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException ignored) {

            }
        }

        return ret;
    }

    public static int getColor(@Nullable Context context, @ColorRes int colorRes) {
        int color = Color.BLACK;

        if ((context != null) && (colorRes != 0)) {
            color = ContextCompat.getColor(context, colorRes);
        }

        return color;
    }

    /**
     * A quantity of exactly 0 uses the plain string quantityRes; any other quantity, including
     * negatives, goes through the plurals resource stringRes. For 0 the plain string is formatted
     * with formatArgs; for 3 Android picks the plural category for 3 in the current locale.
     */
    public static String getQuantityString(Resources resources, int stringRes, int quantityRes, int quantity,
            Object... formatArgs) {
        String ret;

        if (quantity == 0) {
            ret = resources.getString(quantityRes, formatArgs);
        } else {
            ret = resources.getQuantityString(stringRes, quantity, formatArgs);
        }

        return ret;
    }

    public static Point getScreenSize(@Nullable Context context) {
        Point size = new Point();

        if (context != null) {
            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

            if (wm != null) {
                wm.getDefaultDisplay().getSize(size);
            }
        }

        return size;
    }

    @Nullable
    public static String getText(TextView view) {
        return (view == null) ? null : view.getText().toString();
    }

    @Nullable
    public static String getText(EditText view) {
        String ret = null;

        if (view != null) {
            Editable text = view.getText();

            if (text != null)
                ret = text.toString();
        }

        return ret;
    }

    /**
     * Resolves a theme attribute and converts it to pixels with the default display's metrics; the
     * int cast truncates, so 23.9 px becomes 23.
     */
    public static int getThemeDimension(Activity activity, int id) {
        TypedValue value = new TypedValue();

        activity.getTheme().resolveAttribute(id, value, true);

        DisplayMetrics metrics = new DisplayMetrics();

        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        return (int)value.getDimension(metrics);
    }

    public static boolean hasJellyBean() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
    }

    public static boolean hasLollipop() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    /**
     * Does nothing until the fragment is attached to an activity and has created its view, since
     * both supply what hiding needs.
     */
    public static void hideKeyboard(Fragment fragment) {
        if ((fragment != null) && (fragment.getActivity() != null) && (fragment.getView() != null)) {
            InputMethodManager imm = (InputMethodManager)fragment.getActivity().getSystemService(
            Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(fragment.getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static boolean isLandscape(@Nullable Context context) {
        return (context != null) && (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Masks out the screen size bits of screenLayout, so large and xlarge screens both count as
     * tablets.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Focus moves at once, but the keyboard request is posted on the view after the system's long
     * animation time in milliseconds; both arguments are captured by the Runnable and held until
     * it runs.
     */
    public static void requestFocus(@Nullable final EditText editText, @Nullable final Context context) {
        if ((editText != null) && (context != null)) {
            editText.requestFocus();

            long delay = context.getResources().getInteger(android.R.integer.config_longAnimTime);

            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }, delay);
        }
    }

    public static void tintCompoundDrawables(Fragment fragment, TextView view, @ColorRes int colorRes) {
        tintCompoundDrawables(fragment.getActivity(), view, colorRes);
    }

    /**
     * getCompoundDrawables returns left, top, right, bottom; each slot is tinted separately and
     * all four are set back with their intrinsic bounds, and an empty slot stays empty.
     */
    public static void tintCompoundDrawables(Context context, TextView view, @ColorRes int colorRes) {
        Drawable[] drawables = view.getCompoundDrawables();

        Drawable d0 = tintDrawable(context, drawables[0], colorRes);
        Drawable d1 = tintDrawable(context, drawables[1], colorRes);
        Drawable d2 = tintDrawable(context, drawables[2], colorRes);
        Drawable d3 = tintDrawable(context, drawables[3], colorRes);

        view.setCompoundDrawablesWithIntrinsicBounds(d0, d1, d2, d3);
    }

    public static Drawable tintDrawable(Fragment fragment, Drawable inDrawable, @ColorRes int colorRes) {
        return tintDrawable(fragment.getActivity(), inDrawable, colorRes);
    }

    /**
     * wrap then mutate gives a drawable whose tint does not spread to other drawables sharing the
     * same resource state. Returns null, not inDrawable, when context is null, inDrawable is null
     * or colorRes is 0.
     */
    public static Drawable tintDrawable(Context context, Drawable inDrawable, @ColorRes int colorRes) {
        Drawable drawable = null;

        if ((context != null) && (inDrawable != null) && (colorRes != 0)) {
            drawable = DrawableCompat.wrap(inDrawable).mutate();
            int color = ContextCompat.getColor(context, colorRes);

            DrawableCompat.setTint(drawable, color);
        }

        return drawable;
    }

    public static void tintIcon(Fragment fragment, MenuItem item, @ColorRes int colorRes) {
        tintIcon(fragment.getActivity(), item, colorRes);
    }

    /**
     * The tinted mutable wrapper replaces the item's icon, so the menu item shows the tint.
     */
    public static void tintIcon(Context context, MenuItem item, @ColorRes int colorRes) {
        if ((context != null) && (item != null) && (colorRes != 0)) {
            Drawable drawable = item.getIcon();

            if (drawable != null) {
                drawable = DrawableCompat.wrap(drawable).mutate();
                DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorRes));
                item.setIcon(drawable);
            }
        }
    }

    public static void tintIcon(Fragment fragment, ImageView imageView, @ColorRes int colorRes) {
        tintIcon(fragment.getActivity(), imageView, colorRes);
    }

    /**
     * Unlike the other overloads, a 0 colorRes is not filtered here and is passed on to
     * ContextCompat.
     */
    public static void tintIcon(Context context, ImageView imageView, @ColorRes int colorRes) {
        if ((context != null) && (imageView != null)) {
            int color = ContextCompat.getColor(context, colorRes);
            // SRC_IN keeps the image's alpha shape and paints every visible pixel in the tint
            // colour.
            PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);

            imageView.setColorFilter(filter);
        }
    }

    public static void tintIcon(Fragment fragment, ImageButton button, @ColorRes int colorRes) {
        tintIcon(fragment.getActivity(), button, colorRes);
    }

    /**
     * Same tint as the ImageView overload but a 0 colorRes is skipped; a reference typed
     * ImageButton picks this overload, one typed ImageView picks the other.
     */
    public static void tintIcon(Context context, ImageButton button, @ColorRes int colorRes) {
        if ((context != null) && (button != null) && (colorRes != 0)) {
            int tintColor = ContextCompat.getColor(context, colorRes);
            PorterDuffColorFilter filter = new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN);

            button.setColorFilter(filter);
        }
    }

    /**
     * Only entries with value true are unchecked; the array may also hold false entries for
     * positions unchecked earlier, which are left alone.
     */
    public static void uncheckAll(ListView listView) {
        SparseBooleanArray checkedItems = listView.getCheckedItemPositions();

        for (int i = (checkedItems.size() - 1); i >= 0; --i) {
            if (checkedItems.valueAt(i))
                listView.setItemChecked(checkedItems.keyAt(i), false);
        }
    }

    /**
     * Holds exactly one of activity or view, the other null, so findView knows which root to
     * search; it returns null if neither is set.
     */
    private static class ViewFinder {
        private Activity activity;
        private View view;

        public ViewFinder(Activity activity) {
            this.activity = activity;

            this.view = null;
        }

        public ViewFinder(View view) {
            this.view = view;

            this.activity = null;
        }

        public View findView(int id) {
            View ret = null;

            if (activity != null) {
                ret = activity.findViewById(id);
            } else if (view != null) {
                ret = view.findViewById(id);
            }

            return ret;
        }
    }
}
