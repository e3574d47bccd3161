/*
 * Shows a contextual action bar while rows of a CheckableActionListView are checked. The list
 * calls update() when its checks change: the first check starts the action mode, later ones
 * refresh the subtitle count, and an empty selection finishes it. Menu setup, preparation and
 * clicks go to the OnCheckableActionListener along with the current checked indexes. setListView
 * must run before update() or any callback.
 */
package com.welviro.oetouch.ui.views;

import android.content.Context;
import android.support.annotation.MenuRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.welviro.sdk.util.CollectionUtils;
import com.inlinelectric.oetouch.R;

import java.util.List;

public class ActionModeSupport implements ActionMode.Callback
{
    protected final Context context;
    protected final int menuResId;
    protected final CheckableActionListView.OnCheckableActionListener actionListener;
    /**
     * Set by setListView; the callbacks and update() use it without a null check.
     */
    protected CheckableActionListView listView;
    /**
     * Non-null only while an action mode is showing, so update() never starts a second one.
     */
    protected ActionMode actionMode;

    public ActionModeSupport(
            Context context, @MenuRes int menuResId, CheckableActionListView.OnCheckableActionListener actionListener)
    {
        this.context = context;
        this.menuResId = menuResId;
        this.actionListener = actionListener;
    }

    public void clear()
    {
        if (actionMode != null)
            actionMode.finish();
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
        // The selection is read before finish(), because finishing calls onDestroyActionMode,
        // which clears the list's checks.
        List<Integer> selection = listView.getCheckedIndexes();
        mode.finish();
        return actionListener.onCheckableActionClick(item.getItemId(), selection);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
        mode.getMenuInflater().inflate(menuResId, menu);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode)
    {
        // Nulled before clearChoices(), so the update() that call triggers sees no mode and does
        // not call finish() again.
        actionMode = null;
        listView.clearChoices();
        actionListener.onCheckableActionsDismissed();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu)
    {
        List<Integer> selection = listView.getCheckedIndexes();
        return actionListener.onPrepareCheckableAction(menu, selection);
    }

    public void setListView(CheckableActionListView listView)
    {
        this.listView = listView;
        update();
    }

    protected ActionMode startActionMode()
    {
        // Outside an AppCompatActivity no mode starts; update() then skips the subtitle and tries
        // again on its next call.
        if (context instanceof AppCompatActivity)
            return ((AppCompatActivity)context).startSupportActionMode(this);
        else
            return null;
    }

    public void update()
    {
        int count = CollectionUtils.itemCount(listView.getCheckedIndexes());
        if (count > 0)
        {
            if (actionMode == null)
                actionMode = startActionMode();
            if (actionMode != null)
                actionMode.setSubtitle(context.getResources().getString(R.string.selected_ct, count));
        }
        else
        {
            clear();
        }
    }
}
