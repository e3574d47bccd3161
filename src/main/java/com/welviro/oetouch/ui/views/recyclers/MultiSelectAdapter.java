package com.welviro.oetouch.ui.views.recyclers;

import java.util.List;

/**
 * Selection access that MultiSelectMenu needs from an adapter.
 */
public interface MultiSelectAdapter {
    /**
     * Clear the selected items.
     */
    public abstract void clearSelectedItems();

    /**
     * @return a list of integers representing the adapters checked list positions.
     */
    public abstract List<Integer> getSelectedItemPositions();
}
