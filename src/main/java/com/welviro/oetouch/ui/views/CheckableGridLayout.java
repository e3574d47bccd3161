/*
 * A GridLayout that implements Checkable by passing isChecked, setChecked and toggle to a
 * CheckableIndicator built around this view, so a list in multiple-choice mode can check it.
 */
package com.welviro.oetouch.ui.views;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.widget.Checkable;

import app.util.CheckableIndicator;

public class CheckableGridLayout extends GridLayout implements Checkable
{
    /**
     * Created by the field initializer, which runs right after the superclass constructor and
     * before either constructor body.
     */
    private CheckableIndicator checkableSupport = new CheckableIndicator(this);

    public CheckableGridLayout(Context context)
    {
        this(context, null);
    }

    public CheckableGridLayout(Context context, AttributeSet attrs)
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
