/*
 * Row holder that finds an optional checked indicator by id and turns clicks, button presses and
 * text edits in its views into calls on one OnViewActionListener, which the adapter sets on every
 * bind. Plain inputs report their text when the editor action fires or when they lose focus after
 * a change. Quantity inputs also get plus and minus buttons; each tap changes the number, which is
 * reported after a short pause. Watchers are stored in each input's tag, which both keeps them
 * referenced and marks the input as already watched.
 */
package com.welviro.oetouch.ui.views.recyclers;

import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * Milliseconds a quantity must stay untouched after a plus or minus tap before it is reported.
     */
    private static final int QTY_CHANGE_DELAY = 500;

    private View checkedIndicator;
    private boolean itemIsClickable = true;
    private OnViewActionListener onViewActionListener;

    public BaseViewHolder(View itemView) {
        super(itemView);

        // May be null when the layout has no view with this id; every use checks for that.
        checkedIndicator = itemView.findViewById(R.id.checked_indicator);
    }

    /**
     * Runs from setOnViewActionListener, so a change made with setItemIsClickable only takes
     * effect on the next listener assignment, such as the next bind.
     */
    protected void configureViewActions() {
        final OnViewActionListener listener = getOnViewActionListener();
        final View checkedV = getCheckedIndicator();

        if (checkedV != null) {
            // Without a listener the click handler is removed, so taps on the indicator do
            // nothing.
            checkedV.setOnClickListener(listener != null ? new OnCheckClickListener() : null);
        }

        if (listener != null && isItemClickable()) {
            itemView.setOnClickListener(new OnItemViewClickListener());
        } else {
            itemView.setOnClickListener(null);
        }
    }

    protected View getCheckedIndicator() {
        return checkedIndicator;
    }

    protected OnViewActionListener getOnViewActionListener() {
        return onViewActionListener;
    }

    public boolean isItemClickable() {
        return itemIsClickable;
    }

    /**
     * Only a Checkable indicator shows the state; any other view type is left as it is.
     */
    protected void setChecked(boolean checked) {
        View checkedTarget = getCheckedIndicator();
        if (checkedTarget != null && checkedTarget instanceof Checkable) {
            ((Checkable) checkedTarget).setChecked(checked);
        }
    }

    public void setItemIsClickable(boolean clickable) {
        itemIsClickable = clickable;
    }

    protected void setOnViewActionListener(OnViewActionListener onViewActionListener) {
        this.onViewActionListener = onViewActionListener;
        configureViewActions();
    }

    protected void watchButton(Button button) {
        button.setOnClickListener(new ButtonWatcher(button.getId()));
    }

    /**
     * Only one watcher per input is allowed; the input's tag holds it.
     */
    protected void watchInput(EditText input) {
        // The tag must be unset or already hold a StdInputWatcher, or this cast throws. A
        // QtyInputWatcher also passes the cast, so calling this on a quantity input changes
        // nothing.
        StdInputWatcher watcher = (StdInputWatcher) input.getTag();

        // An input that is already watched is skipped, so rebinding the same recycled view does
        // not stack listeners.
        if (watcher == null) {
            StdInputWatcher inputWatcher = new StdInputWatcher(input);
            input.addTextChangedListener(inputWatcher);
            input.setOnEditorActionListener(inputWatcher);
            input.setOnFocusChangeListener(inputWatcher);
            input.setTag(inputWatcher); // keep a hard reference
        }
    }

    protected void watchQtyInput(EditText input, View qtyPlus, View qtyMinus) {
        // Because of this cast, an input first passed to watchInput must not later be passed here.
        QtyInputWatcher watcher = (QtyInputWatcher) input.getTag();

        if (watcher == null) {
            QtyInputWatcher inputWatcher = new QtyInputWatcher(input, qtyPlus, qtyMinus);
            input.addTextChangedListener(inputWatcher);
            input.setOnEditorActionListener(inputWatcher);
            input.setOnFocusChangeListener(inputWatcher);
            qtyPlus.setOnClickListener(inputWatcher);
            qtyMinus.setOnClickListener(inputWatcher);
            input.setTag(inputWatcher); // keep a hard reference
        }
    }

    protected void watchButton(ImageButton button) {
        button.setOnClickListener(new ButtonWatcher(button.getId()));
    }

    /**
     * Maps a source view id to the event id sent to the listener. By default the two are equal;
     * subclasses may override this to give several views one event id.
     */
    protected int getViewEventId(@IdRes int viewId) {
        return viewId;
    }

    protected interface OnViewActionListener {
        void onViewCheckedIndicatorClick(BaseViewHolder itemHolder);

        void onViewClick(BaseViewHolder itemHolder);

        void onViewDrag(BaseViewHolder itemHolder);

        void onViewEvent(BaseViewHolder itemHolder, int eventId, @IdRes int sourceViewId, String sourceViewValue);
    }

    private class ButtonWatcher implements View.OnClickListener {
        @IdRes
        private final int buttonId;

        public ButtonWatcher(@IdRes int sourceId) {
            buttonId = sourceId;
        }

        @Override
        public void onClick(View view) {
            OnViewActionListener listener = getOnViewActionListener();
            if (listener != null) {
                // Buttons carry no value, so the last argument is null.
                listener.onViewEvent(BaseViewHolder.this, getViewEventId(buttonId), buttonId, null);
            }
        }
    }

    private class DelayedTextChangeTimer implements Runnable {
        /**
         * Set by cancel, so a timer already posted to the view's queue does nothing when it runs.
         */
        private final AtomicBoolean canceled = new AtomicBoolean(false);
        private final EditText input;

        public DelayedTextChangeTimer(EditText input) {
            this.input = input;
        }

        public void cancel() {
            canceled.set(true);
        }

        @Override
        public void run() {
            // The watcher is looked up from the input's tag when the timer fires, rather than held
            // by the timer.
            final QtyInputWatcher watcher = (QtyInputWatcher) input.getTag();
            if (watcher != null && !canceled.get()) {
                watcher.notifyTextChanged();
            }
        }
    }

    private class OnCheckClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            OnViewActionListener listener = getOnViewActionListener();
            if (listener != null) {
                listener.onViewCheckedIndicatorClick(BaseViewHolder.this);
            }
        }
    }

    private class OnItemViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            OnViewActionListener listener = getOnViewActionListener();
            if (listener != null) {
                listener.onViewClick(BaseViewHolder.this);
            }
        }
    }

    /**
     * Adds plus and minus handling to the text watcher. A typed edit is reported as on a plain
     * input, while a button tap rewrites the text and reports it through a delayed timer.
     */
    private class QtyInputWatcher extends StdInputWatcher implements View.OnClickListener {
        private final View incButton;
        private final View decButton;
        private DelayedTextChangeTimer activeTimer;
        public QtyInputWatcher(EditText forInput, View btnPlus, View btnMinus) {
            super(forInput);

            this.incButton = btnPlus;
            this.decButton = btnMinus;

            btnPlus.setOnClickListener(this);
            btnMinus.setOnClickListener(this);
        }

        private void adjustQty(int delta) {
            // Unparseable text, including an empty field, leaves qty at 0 without applying delta,
            // so a plus tap on an empty field writes "0", not "1". Parsing "2147483647" and adding
            // one wraps to Integer.MIN_VALUE.
            String current = input.getText().toString();
            int qty = 0; // empty string case
            try {
                qty = Integer.parseInt(current) + delta;
            } catch (NumberFormatException ex) {
            }

            // Without credit the value never goes below zero. "0" minus one gives -1, which is
            // clamped to 0; that matches the current text, so no update or report follows.
            if (!UserSessionManager.isCreditAllowed()) {
                qty = Math.max(0, qty);
            }
            String updated = Integer.toString(qty);

            // Setting the text fires onTextChanged, which marks the input as changed until the
            // timer reports it.
            if (!updated.equals(current)) {
                input.setText(updated);

                // Each tap cancels the pending timer, so three taps each within 500 ms of the last
                // produce a single report with the final value.
                if (activeTimer != null) {
                    activeTimer.cancel();
                }

                activeTimer = new DelayedTextChangeTimer(input);
                input.postDelayed(activeTimer, QTY_CHANGE_DELAY);
            }
        }

        @Override
        void notifyTextChanged() {
            // This runs from the timer and also from focus loss or the editor action; dropping the
            // handle records that no timed report is pending.
            activeTimer = null;
            super.notifyTextChanged();
        }

        @Override
        public void onClick(View view) {
            UIUtils.clearFocus(input, input.getContext());

            if (view == this.incButton) {
                adjustQty(1);
            } else if (view == this.decButton) {
                adjustQty(-1);
            }
        }
    }

    private class StdInputWatcher implements TextWatcher, View.OnFocusChangeListener, TextView.OnEditorActionListener {
        protected final EditText input;
        /**
         * Set by any text change, including setText from the quantity buttons, and reset each time
         * a value is reported.
         */
        protected boolean changed = false;

        public StdInputWatcher(EditText forInput) {
            this.input = forInput;
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        void notifyTextChanged() {
            changed = false;
            OnViewActionListener listener = onViewActionListener;
            if (listener != null) {
                @IdRes int inputId = input.getId();
                // The text is read when the report is sent, so the listener gets whatever the
                // input holds at that moment.
                String text = input.getText().toString();
                listener.onViewEvent(BaseViewHolder.this, getViewEventId(inputId), inputId, text);
            }
        }

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            UIUtils.clearFocus(input, input.getContext());

            // Returning true consumes the editor action only when a change was reported; otherwise
            // default action handling goes ahead.
            if (this.changed) {
                notifyTextChanged();
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Losing focus with a pending change reports it. Gaining focus, or losing it with no
            // change, reports nothing.
            if (changed && !hasFocus) {
                notifyTextChanged();
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            changed = true;
        }
    }
}
