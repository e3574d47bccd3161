/*
 * A button whose text is aligned to the end while a separate title string is drawn as its left
 * compound drawable. The title and its color come from the TitledElement attributes or from the
 * setters. Each change rebuilds the drawable, and a first build is posted once the view is
 * attached so text size and padding are settled. Without a title, the left drawable slot is
 * cleared.
 */
package com.welviro.oetouch.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.Gravity;

import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

import styleable.TitledElementStyleable;

/**
 * A button that draws a title on its left side that is different from the text contained therein.
 */
public class TitledButton extends AppCompatButton {

    private String titleText;
    private int titleColor;


    public TitledButton(Context context) {
        super(context);
        baseInit(null);
    }

    public TitledButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseInit(attrs);
    }

    private void baseInit(AttributeSet attrs) {
        // text is aligned to the end and centered vertically
        setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        if (attrs != null) {
            // Attributes come only from the layout tag, with no default style or style resource.
            // The array is recycled in finally even if reading fails.
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, TitledElementStyleable.attrs, 0, 0);
            try {
                // A missing color falls back to black.
                titleText = a.getString(R.styleable.TitledElement_elementTitleText);
                titleColor = a.getColor(R.styleable.TitledElement_elementTitleColor,
                                        UIUtils.getColor(getContext(), android.R.color.black));
            } finally {
                a.recycle();
            }
        } else {
            titleText = null;
            titleColor = UIUtils.getColor(getContext(), android.R.color.black);
        }
    }


    private void updateTitleDrawable() {
        Drawable titleDrawable = null;

        // A null or empty title leaves titleDrawable null, which clears the left slot below and
        // drops any left drawable set there before.
        if (!StringUtils.isNullOrEmpty(titleText)) {
            // Uses the button's own text size and typeface so title and text match. The title is
            // drawn at x 0 with its baseline at the total top padding.
            titleDrawable = new TitleDrawable(titleText,
                                              titleColor,
                                              getTextSize(),
                                              getTypeface(),
                                              0,
                                              getTotalPaddingTop());
            // setCompoundDrawables uses the bounds already set on each drawable, so the intrinsic
            // size has to be applied here first.
            titleDrawable.setBounds(0, 0, titleDrawable.getIntrinsicWidth(), titleDrawable.getIntrinsicHeight());
        }

        // Top, right and bottom drawables are kept; only the left slot is replaced.
        Drawable[] drawables = this.getCompoundDrawables();
        setCompoundDrawables(titleDrawable, drawables[1], drawables[2], drawables[3]);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // update title text area when we are sure about sizing of the component. we do this when the parent
        // calls our onAttachedToWindow():
        post(new Runnable() {
            @Override
            public void run() {
                updateTitleDrawable();
            }
        });
    }


    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        updateTitleDrawable();
    }


    /**
     * Rebuilds right away, so a change after attachment shows without waiting for the posted
     * update.
     */
    public void setTitleText(String titleText) {
        this.titleText = titleText;
        updateTitleDrawable();
    }

}
