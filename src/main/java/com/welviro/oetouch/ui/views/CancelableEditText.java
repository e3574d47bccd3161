/*
 * Tells a listener when the back key is pressed while this field is handling input, so a screen
 * can treat back as cancelling the edit.
 */
package com.welviro.oetouch.ui.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class CancelableEditText extends AppCompatEditText
{
    private OnEditingCanceledListener onEditingCanceledListener;

    public CancelableEditText(Context context)
    {
        this(context, null);
    }

    public CancelableEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, @NonNull KeyEvent event)
    {
        // onKeyPreIme sees the key before the input method uses it to close the keyboard. Only
        // ACTION_UP notifies, so one press fires once. The event still goes to super, so the
        // normal back handling goes on.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            if (event.getAction() == KeyEvent.ACTION_UP && onEditingCanceledListener != null)
                onEditingCanceledListener.onEditingCanceled();
        }

        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnEditingCanceledListener(OnEditingCanceledListener onEditingCanceledListener)
    {
        this.onEditingCanceledListener = onEditingCanceledListener;
    }

    public interface OnEditingCanceledListener
    {
        void onEditingCanceled();
    }
}
