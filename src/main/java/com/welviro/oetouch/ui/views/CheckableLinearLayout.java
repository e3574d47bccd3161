/*
 * A LinearLayout that implements Checkable by passing isChecked, setChecked and toggle to a
 * CheckableIndicator built around this view, so a list in multiple-choice mode can check it.
 */
package com.welviro.oetouch.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

import app.util.CheckableIndicator;

public class CheckableLinearLayout extends LinearLayout implements Checkable
{
    /**
     * Created by the field initializer, which runs right after the superclass constructor and
     * before either constructor body.
     */
    private CheckableIndicator checkableSupport = new CheckableIndicator(this);

    public CheckableLinearLayout(Context context)
    {
        this(context, null);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean isChecked()
    {
        return checkableSupport.isChecked();
    }

    @Override
    public void setChecked(boolean checked)
    {
        checkableSupport.setChecked(checked);
    }

    @Override
    public void toggle()
    {
        checkableSupport.toggle();
    }
}
