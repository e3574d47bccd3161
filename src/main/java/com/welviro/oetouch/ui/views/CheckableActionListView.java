/*
 * A multiple-choice ListView that splits row taps in two. A tap near a row's
 * R.id.checked_indicator toggles that row's check and refreshes the attached ActionModeSupport; a
 * tap elsewhere goes only to the item click listener. Each touch-down's x is saved so
 * performItemClick can tell where the row was hit.
 */
package com.welviro.oetouch.ui.views;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.MenuRes;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ListView;

import com.inlinelectric.oetouch.R;

import java.util.ArrayList;
import java.util.List;

public class CheckableActionListView extends ListView
{
    private ActionModeSupport actionModeSupport;
    private OnItemClickListener onItemClickListener;
    /**
     * X of the latest ACTION_DOWN, in this list's coordinates, read by performItemClick.
     */
    private int lastClickX;

    public CheckableActionListView(Context context)
    {
        super(context);

        init();
    }

    public CheckableActionListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init();
    }

    public CheckableActionListView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        // Multiple choice lets super.performItemClick toggle checks and keeps
        // getCheckedItemPositions filled.
        setChoiceMode(CHOICE_MODE_MULTIPLE);
    }

    @Override
    public void clearChoices()
    {
        // After the checks are cleared, update() sees zero and finishes any open action mode.
        // ActionModeSupport nulls its mode first, so this does not loop.
        super.clearChoices();

        if (actionModeSupport != null)
            actionModeSupport.update();

        requestLayout();
    }

    public void configureCheckableActions(
            @MenuRes int menuResId, OnCheckableActionListener onCheckableActionListener)
    {
        ActionModeSupport actionModeSupport =
                new ActionModeSupport(getContext(), menuResId, onCheckableActionListener);

        configureCheckableActions(actionModeSupport);
    }

    public void configureCheckableActions(ActionModeSupport actionModeSupport)
    {
        // Finishes the old mode first, so it does not stay on screen tied to a replaced listener.
        if (this.actionModeSupport != null)
            this.actionModeSupport.clear();

        this.actionModeSupport = actionModeSupport;
        actionModeSupport.setListView(this);
    }

    public List<Integer> getCheckedIndexes()
    {
        List<Integer> indexes = new ArrayList<>();
        // The array can keep false entries for rows that were unchecked, so only true ones are
        // collected; for example {2:true, 5:false, 7:true} gives [2, 7].
        SparseBooleanArray checked = getCheckedItemPositions();
        for (int i = 0, size = checked.size(); i < size; i++)
            if (checked.valueAt(i))
                indexes.add(checked.keyAt(i));

        return indexes;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        if (actionModeSupport != null)
            actionModeSupport.clear();

        super.onDetachedFromWindow();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        super.onRestoreInstanceState(state);

        // Restored checks can differ from the current ones, so the action mode is started,
        // relabelled or finished to match.
        if (actionModeSupport != null)
            actionModeSupport.update();
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            lastClickX = (int)event.getX();

        return super.onTouchEvent(event);
    }

    @Override
    public boolean performItemClick(View view, int position, long id)
    {
        View checkedIndicator = view.findViewById(R.id.checked_indicator);
        boolean fromCheckedIndicator = false;
        if (checkedIndicator != null)
        {
            // Hit area around the indicator, widened by 20px on each side
            int[] location = new int[2];
            view.getLocationInWindow(location);
            int viewLeft = location[0];
            checkedIndicator.getLocationInWindow(location);
            // Example: a row at window x 100 with an indicator at 400, 48 wide, gives a band from
            // 280 to 368 relative to the row, so a touch-down at x 300 counts as an indicator tap.
            int indicatorLeft = location[0] - viewLeft - 20;
            int right = indicatorLeft + checkedIndicator.getWidth() + 40;

            fromCheckedIndicator = lastClickX >= indicatorLeft && lastClickX <= right;
        }

        boolean handled;
        if (fromCheckedIndicator)
        {
            // A disabled indicator still consumes the tap, so the item listener does not fire
            // either.
            handled = true;
            if (checkedIndicator.isEnabled())
            {
                super.performItemClick(view, position, id);
                playSoundEffect(SoundEffectConstants.CLICK);
                if (actionModeSupport != null)
                    actionModeSupport.update();
            }
        }
        else if (onItemClickListener != null)
        {
            handled = true;
            playSoundEffect(SoundEffectConstants.CLICK);
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
            // The listener is held here and not passed to super, so super.performItemClick never
            // calls it on indicator taps.
            onItemClickListener.onItemClick(this, view, position, id);
        }
        else
        {
            // With no indicator hit and no listener, the tap is reported unhandled and the checks
            // stay unchanged.
            handled = false;
        }

        return handled;
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener)
    {
        onItemClickListener = listener;
    }

    public interface OnCheckableActionListener
    {
        boolean onCheckableActionClick(@MenuRes int menuItemId, List<Integer> selectedIndexes);

        void onCheckableActionsDismissed();

        boolean onPrepareCheckableAction(Menu menu, List<Integer> selectedIndexes);
    }
}
