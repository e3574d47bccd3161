/*
 * An EditText that shows a clear icon at its right end while it has focus and text. Tapping the
 * icon empties the field and notifies an OnTextClearedListener. The icon's visibility is worked
 * out again on each focus and text change.
 */
package com.welviro.oetouch.ui.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import com.welviro.sdk.util.StringUtils;
import com.inlinelectric.oetouch.R;

public class ClearableEditText extends AppCompatEditText
{
    private Drawable clearDrawable;
    private OnTextClearedListener onClearedListener;

    public ClearableEditText(Context context)
    {
        this(context, null);
    }

    public ClearableEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        clearDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_clear_search);
        // setCompoundDrawables uses a drawable's existing bounds, so they are set once here to the
        // intrinsic size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
    }

    private boolean hasText()
    {
        return !StringUtils.isNullOrEmpty(getText().toString());
    }

    private void setClearButtonVisible(boolean visible)
    {
        // Fields whose input type class is TYPE_NULL never show the icon.
        int inputType = getInputType() & EditorInfo.TYPE_MASK_CLASS;
        Drawable rightDrawable = null;

        if (visible && inputType != InputType.TYPE_NULL)
            rightDrawable = clearDrawable;

        Drawable[] drawables = getCompoundDrawables();

        // The left, top and bottom drawables are kept; only the right slot changes.
        setCompoundDrawables(drawables[0], drawables[1], rightDrawable, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        if (focused)
            setClearButtonVisible(hasText());
        else
            setClearButtonVisible(false);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after)
    {
        super.onTextChanged(text, start, before, after);

        setClearButtonVisible(hasText());
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event)
    {
        // The right slot is non-null only while the icon is shown, so a hidden icon cannot be
        // tapped.
        Drawable clearButton = getCompoundDrawables()[2];
        boolean handled = false;
        switch (event.getAction())
        {
            // The hit zone is everything right of width minus right padding minus icon width; for
            // example, 600 wide with 16 padding and a 48 icon gives x over 536. A down in that
            // zone is consumed and not passed to super.
            case MotionEvent.ACTION_DOWN:
                if (clearButton != null
                        && (event.getX() > getWidth() - getPaddingRight() - clearButton.getIntrinsicWidth()))
                    handled = true;
                break;
            case MotionEvent.ACTION_UP:
                if (clearButton != null
                        && (event.getX() > getWidth() - getPaddingRight() - clearButton.getIntrinsicWidth()))
                {
                    // setText(null) triggers onTextChanged, which hides the icon again.
                    setText(null);
                    if (onClearedListener != null)
                        onClearedListener.onTextCleared(this);
                    handled = true;
                }
                break;
        }

        return handled || super.onTouchEvent(event);
    }

    public void setOnTextClearedListener(OnTextClearedListener listener)
    {
        this.onClearedListener = listener;
    }

    public interface OnTextClearedListener
    {
        void onTextCleared(ClearableEditText sender);
    }
}
