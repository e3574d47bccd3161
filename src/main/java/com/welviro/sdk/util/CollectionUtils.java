/*
 * Null-tolerant helpers for lists, collections and maps: null is treated like an empty collection,
 * and new ArrayLists are built for results.
 */
package com.welviro.sdk.util;

import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class CollectionUtils {
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> asArrayList(List<T> collection) {
        if (collection == null)
            return new ArrayList<>();

        if (collection instanceof ArrayList)
            return (ArrayList<T>)collection;

        return new ArrayList<>(collection);
    }

    /**
     * Clears first, so the adapter ends up holding exactly the given items.
     */
    public static <T> void setArrayAdapterItems(ArrayAdapter<T> adapter, Collection<T> items) {
        adapter.clear();
        adapter.addAll(items);
    }

    public static boolean hasItems(Collection<?> collection) {
        return collection != null && collection.size() > 0;
    }

    public static boolean hasItems(Map<?, ?> collection) {
        return collection != null && collection.size() > 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return !hasItems(collection);
    }

    public static boolean isEmpty(Map<?, ?> collection) {
        return !hasItems(collection);
    }

    public static int itemCount(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    @SafeVarargs
    public static <T> List<T> listOf(T ... items) {
        final ArrayList<T> list = new ArrayList<>();
        if (items != null)
            Collections.addAll(list, items);
        return list;
    }

    /**
     * Skips null elements without leaving empty slots: [a, null, b] gives "a,b". A null or empty
     * collection gives "".
     */
    public static String toCommaDelimitedString(Collection<?> items) {
        final StringBuilder sb = new StringBuilder();
        if (items != null) {
            boolean needComma = false;

            for (Object s : items) {
                if (s != null) {
                    if (needComma)
                        sb.append(',');
                    needComma = true;
                    sb.append(s.toString());
                }
            }
        }

        return sb.toString();
    }

    /**
     * Returns a new list holding a's elements, then b's, with duplicates kept. A null argument
     * contributes nothing.
     */
    public static <T> List<T> mergedList(Collection<T> a, Collection<T> b) {
        final List<T> list = new ArrayList<>();
        if (hasItems(a))
            list.addAll(a);
        if (hasItems(b))
            list.addAll(b);
        return list;
    }
}
