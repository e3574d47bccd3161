package app.compat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ColorStateListInflaterCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

import android.support.v4.content.ContextCompat;

/**
 * ColorCompat
 * <p>
 * Loads color state lists and drawables for a context. Before API 23, color state lists
 * inflated from XML are cached per context and configuration.
 */
public final class ColorCompat {

    /**
     * One reusable TypedValue per thread, so isColorValue neither allocates on each call nor
     * shares an instance across threads. Its contents are overwritten on every use.
     */
    private static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();
    /**
     * Weak keys let a context be collected together with its cached lists. Neither WeakHashMap nor
     * SparseArray is thread-safe, so all access goes through cacheLock.
     */
    private static final WeakHashMap<Context, SparseArray<CachedColorStates>> colorStateCache = new WeakHashMap<>(0);
    private static final Object cacheLock = new Object();

    /**
     * Return a thread local instance of a TypedValue
     */
    @NonNull
    private static TypedValue obtainTypedValue() {
        TypedValue tv = typedValueCache.get();
        if (tv == null) {
            tv = new TypedValue();
            typedValueCache.set(tv);
        }
        return tv;
    }

    /**
     * Add the {@code colorStateList} to the cache. The color state list is stored based
     * on the {@code context} and the resource id, together with the context's current
     * configuration.
     *
     * @param context the context that is used to load the color states.
     * @param resId   the resource id of the color resource that should be used.
     * @param colorStateList the color state list itself that should be used.
     */
    private static void addCachedColorStates(@NonNull Context context, @ColorRes int resId,
                                             @NonNull ColorStateList colorStateList) {
        synchronized (cacheLock) {
            SparseArray<CachedColorStates> csl = colorStateCache.get(context);
            if (csl == null) {
                csl = new SparseArray<>();
                colorStateCache.put(context, csl);
            }
            // An existing entry for the same id is replaced, so the stored configuration is the
            // one current at the latest inflation.
            csl.append(resId, new CachedColorStates(colorStateList, context.getResources()
                    .getConfiguration()));
        }
    }

    /**
     * Get a cached color state list. The keys in {@code colorStateCache} are weak references
     * to the contexts. The stored configuration is checked to make sure that it hasn't been
     * changed; a stale entry is removed.
     *
     * @param context the context that should be used to obtain the color state list.
     * @param resId   the resource id of the desired color state list.
     * @return A ColorStateList if it exists in the cache for the context and the
     * configuration of that context matches the given context. Else {@code null}.
     */
    @Nullable
    private static ColorStateList getCachedColorStates(@NonNull Context context,
                                                       @ColorRes int resId) {
        synchronized (cacheLock) {
            SparseArray<CachedColorStates> cachedColorStates = colorStateCache.get(context);
            if (cachedColorStates != null && cachedColorStates.size() > 0) {
                CachedColorStates cachedColorState = cachedColorStates.get(resId);
                if (cachedColorState != null) {
                    // A configuration change such as rotation, locale or night mode can select
                    // different color resources. A mismatched entry is therefore dropped, and the
                    // caller inflates the list again.
                    if (cachedColorState.configuration.equals(context.getResources()
                            .getConfiguration())) {
                        return cachedColorState.colorStateList;
                    } else {
                        cachedColorStates.remove(resId);
                    }
                }
            }
        }
        return null;
    }

    /**
     * A helper method to get a color state list for a color resource.
     *
     * For {@link android.os.Build.VERSION_CODES#M} onwards, this will return
     * {@link Context#getColorStateList(int)}. For older devices, the color state list is
     * taken from the cache or inflated from XML and cached; otherwise the lookup falls back
     * to {@link ContextColors#getColorStateList(Context, int)}.
     *
     * @see Context#getColorStateList(int)
     *
     * @param context the context to fetch a color state list for
     * @param resId   the resource id of the color state list.
     * @return a color state list for the given {@code context}.
     */
    public static ColorStateList getColorStateList(@NonNull Context context, @ColorRes int resId) {
        // Backward-compatible cache of color state lists pre-M.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From M onward the framework resolves the list itself, and the local cache is not
            // used.
            return context.getColorStateList(resId);
        }
        // Pre-M order is cache, then XML inflation, then ContextColors. Plain color values are
        // never cached and go to ContextColors on every call.
        ColorStateList csl = getCachedColorStates(context, resId);
        if (csl != null) {
            return csl;
        }
        csl = loadColorStateListFromXml(context, resId);
        if (csl != null) {
            addCachedColorStates(context, resId, csl);
            return csl;
        }
        return ContextCompat.getColorStateList(context, resId);
    }

    /**
     * A helper method to obtain a drawable for a resource.
     *
     * @see AppCompatDrawableManager#getDrawable(Context, int)
     *
     * @param context Context to fetch a drawable for
     * @param resId resource ID
     * @return a drawable for a resource
     */
    @Nullable
    public static Drawable getDrawable(@NonNull Context context, @DrawableRes int resId) {
        return AppCompatDrawableManager.get().getDrawable(context, resId);
    }

    /**
     * Load the color state list from a XML resource file.
     *
     * @param context the context to load the {@code resId} with.
     * @param resId   the resource id to load the color or color state list from.
     * @return a complete color state list or {@code null} if the resource is a plain color
     * value or couldn't be loaded.
     */
    @Nullable
    private static ColorStateList loadColorStateListFromXml(Context context, int resId) {
        // plain color values are not loaded from XML
        if (isColorValue(context, resId)) {
            return null;
        }

        final Resources resources = context.getResources();
        // getXml sits outside the try, so an exception it throws reaches the caller instead of
        // yielding null.
        final XmlResourceParser xmlParser = resources.getXml(resId);

        try {
            // Any parse or inflation failure returns null. getColorStateList then falls back to
            // ContextColors without caching anything.
            return ColorStateListInflaterCompat.createFromXml(resources, xmlParser, context.getTheme());

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Check if a resource was defined as a color value like {@code #FF00000}. If this is the case
     * the resource contains a single hard coded color and no other states.
     *
     * @param context the context to load the {@code resId} with.
     * @param resId   the resource id to load the color or color state list from.
     * @return true if the resource specifies only a {@code #FF0000} like value defining a hard
     * coded color.
     */
    private static boolean isColorValue(@NonNull Context context, @ColorRes int resId) {
        final Resources resources = context.getResources();
        final TypedValue value = obtainTypedValue();

        // resolveRefs is true, so a reference that resolves to a color literal also counts as a
        // plain color value.
        resources.getValue(resId, value, true);
        // This type range covers the #ARGB8, #RGB8, #ARGB4 and #RGB4 literal forms.
        return value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
    }

    /**
     * Pairs a list with the configuration it was inflated under, which is how stale cache entries
     * are detected.
     */
    private static class CachedColorStates {
        final ColorStateList colorStateList;
        final Configuration configuration;

        CachedColorStates(@NonNull ColorStateList csl, @NonNull Configuration config) {
            colorStateList = csl;
            configuration = config;
        }
    }
}
