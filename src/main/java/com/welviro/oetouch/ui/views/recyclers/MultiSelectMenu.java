/*
 * Drives a contextual action mode that reflects the adapter's current selection. Each update
 * builds an Updates object whose default title shows the selected count, then lets the Callback
 * adjust it. It then either finishes the action mode, or starts it on an AppCompatActivity and
 * invalidates it so onPrepareActionMode applies the saved title and item enabled states. Menu item
 * taps and dismissal clear the adapter's selection. The inDestroy flag stops the resulting updates
 * from restarting the mode while it is being torn down.
 */
package com.welviro.oetouch.ui.views.recyclers;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.MenuRes;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.welviro.sdk.util.CollectionUtils;
import com.inlinelectric.oetouch.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MultiSelectMenu implements ActionMode.Callback {
    /**
     * Non-null only while the mode is showing; onDestroyActionMode resets it.
     */
    private ActionMode actionMode;
    private MultiSelectAdapter adapter;
    private final Callback callbacks;
    private final Context context;
    private boolean inDestroy;
    /**
     * The last accepted Updates, read by onPrepareActionMode. It is null after an update that
     * dismissed the menu.
     */
    private Updates latestUpdate;
    @MenuRes
    private final int menuResId;

    public interface Callback {
        /**
         * Called before the menu is shown, refreshed or dismissed.  The updates may change the title,
         * item enabled states or whether the menu is dismissed.
         */
        void onMultiSelectMenuUpdate(Updates updates, List<Integer> selectedPositions);

        /**
         * When a menu item is selected, the selected item positions are passed along back to the callback.
         */
        boolean onMutliSelectMenuItemSelected(@IdRes int menuItemId, List<Integer> selectedPositions);

        void onMultiSelectMenuDismissed();
    }

    public static final class Updates {
        private boolean dismissMenu;
        /**
         * Created on first use; a later call for the same id replaces the earlier value.
         */
        private Map<Integer, Boolean> itemEnabledChanges;
        private CharSequence menuTitle;

        private final Context context;

        public void setDismissMenu(boolean dismiss) {
            dismissMenu = dismiss;
        }

        public void setMenuItemEnabled(@IdRes int menuItemResId, boolean enabled) {
            if (itemEnabledChanges == null) {
                itemEnabledChanges = new HashMap<>();
            }

            itemEnabledChanges.put(menuItemResId, enabled);
        }

        public void setMenuTitle(@StringRes int stringResId) {
            setMenuTitle(context.getResources().getString(stringResId));
        }

        /**
         * Private, so only the menu creates Updates and reads their fields directly.
         */
        private Updates(Context context) {
            this.context = context;
        }

        public void setMenuTitle(CharSequence title) {
            this.menuTitle = title;
        }
    }

    public MultiSelectMenu(Context context, @MenuRes int menuResId, Callback callbacks) {
        this.context = context;
        this.menuResId = menuResId;
        this.callbacks = callbacks;
    }

    private void ensureShowingAndInvalidate() {
        if (actionMode == null) {
            // A context that is not an AppCompatActivity never shows a mode, and no mode is
            // started during teardown.
            if (context instanceof AppCompatActivity && !inDestroy) {
                actionMode = ((AppCompatActivity) context).startSupportActionMode(this);
            }
        }

        if (actionMode != null) {
            actionMode.invalidate();
        }
    }

    private List<Integer> getSelectedPositions() {
        if (adapter != null) {
            return adapter.getSelectedItemPositions();
        }
        // Without an adapter the selection counts as empty.
        return Collections.EMPTY_LIST;
    }

    public void dismiss() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        boolean allowDismissal = false;
        // Positions are captured before clearing, because clearing empties the adapter's set while
        // the callback still needs them.
        List<Integer> positions = getSelectedPositions();

        if (adapter != null) {
            // Clearing goes back through the adapter into update. With zero items selected, that
            // finishes the mode unless the callback keeps it open.
            adapter.clearSelectedItems();
        } else {
            update();
        }

        if (callbacks != null) {
            allowDismissal = callbacks.onMutliSelectMenuItemSelected(menuItem.getItemId(), positions);
        }

        // The callback's result goes back to the action mode as whether the click was handled.
        return allowDismissal;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        MenuInflater inflater = actionMode.getMenuInflater();
        inflater.inflate(menuResId, menu);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // While this flag is set, update returns at once when the adapter's clear below calls into
        // it, so the mode is not restarted during its own teardown.
        inDestroy = true;
        this.actionMode = null;
        if (adapter != null) {
            adapter.clearSelectedItems();
        }
        if (callbacks != null) {
            callbacks.onMultiSelectMenuDismissed();
        }
        inDestroy = false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        if (latestUpdate != null) {
            // The title may be null, for example after show() with nothing selected and no title
            // set by the callback.
            actionMode.setTitle(latestUpdate.menuTitle);
            Map<Integer, Boolean> itemChanges = latestUpdate.itemEnabledChanges;
            // Only ids named in the update change state; other items keep theirs, and ids not
            // found in the menu are skipped.
            if (CollectionUtils.hasItems(itemChanges)) {
                Iterator<Map.Entry<Integer, Boolean>> itemIt = itemChanges.entrySet().iterator();
                while (itemIt.hasNext()) {
                    Map.Entry<Integer, Boolean> itemStatus = itemIt.next();
                    MenuItem item = menu.findItem(itemStatus.getKey());
                    if (item != null) {
                        item.setEnabled(itemStatus.getValue());
                    }
                }
            }

            return true;
        }

        // False tells the action mode nothing changed when no update has been accepted yet.
        return false;
    }

    public void setAdapter(MultiSelectAdapter adapter) {
        this.adapter = adapter;
    }

    public void show() {
        // Forcing keeps the menu open with zero selections, though the callback can still ask for
        // it to be dismissed.
        update(true);
    }

    public void update() {
        update(false);
    }

    private void update(boolean forceShow) {
        if (inDestroy) {
            return;
        }

        List<Integer> positions = getSelectedPositions();
        int count = positions.size();
        Updates updates = new Updates(context);

        if (count > 0) {
            updates.setDismissMenu(false);
            // For example, three checked rows give the selected_ct string formatted with 3.
            updates.setMenuTitle(context.getResources().getString(R.string.selected_ct, count));
        } else {
            updates.setDismissMenu(!forceShow);
        }

        if (callbacks != null) {
            callbacks.onMultiSelectMenuUpdate(updates, positions);
        }

        if (updates.dismissMenu) {
            latestUpdate = null;
            dismiss();
        } else {
            latestUpdate = updates;
            ensureShowingAndInvalidate();
        }
    }
}
