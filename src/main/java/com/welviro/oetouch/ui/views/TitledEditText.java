/*
 * An edit text whose input is aligned to the right while a separate title string is drawn as its
 * left compound drawable. Title text and color are read from the TitledElement attributes, or set
 * later through the setters. Each setter rebuilds the drawable at once, and a first build is
 * posted on attachment so that size and padding are known. A null or empty title clears the left
 * slot.
 */
package com.welviro.oetouch.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.Gravity;

import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

import styleable.TitledElementStyleable;

/**
 * An edit text that draws a title on its left side that is different from the text contained therein.
 */
public class TitledEditText extends AppCompatEditText
{

    private String titleText;
    private int    titleColor;


    public TitledEditText(Context context) {
        super(context);
        baseInit(null);
    }


    public TitledEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseInit(attrs);
    }


    private void baseInit(AttributeSet attrs) {
        // gravity defaults to left -- but we change this:)
        setGravity(Gravity.RIGHT | Gravity.END);

        if (attrs != null) {
            // Attributes are read only from the layout tag, with no default style. The finally
            // block recycles the array even if a read throws.
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, TitledElementStyleable.attrs, 0, 0);
            try {
                titleText =
                    a.getString(R.styleable.TitledElement_elementTitleText);
                // A missing color falls back to black.
                titleColor = a.getColor(R.styleable.TitledElement_elementTitleColor,
                                        UIUtils.getColor(getContext(), android.R.color.black));
            }
            finally {
                a.recycle();
            }
        }
        else {
            titleText = null;
            titleColor = UIUtils.getColor(getContext(), android.R.color.black);
        }
    }


    private void updateTitleDrawable() {
        Drawable titleDrawable = null;

        // With no title the drawable stays null, and passing null below removes whatever left
        // drawable was there.
        if (!StringUtils.isNullOrEmpty(titleText)) {
            // Matches the edit text's own text size and typeface. The title is drawn at x 0 with
            // its baseline placed at the total top padding.
            titleDrawable = new TitleDrawable(titleText,
                                              titleColor,
                                              getTextSize(),
                                              getTypeface(),
                                              0,
                                              getTotalPaddingTop());
            // Bounds must be set before setCompoundDrawables, which relies on each drawable's
            // existing bounds.
            titleDrawable.setBounds(0, 0, titleDrawable.getIntrinsicWidth(), titleDrawable.getIntrinsicHeight());
        }

        Drawable[] drawables = this.getCompoundDrawables();
        // Only the left drawable changes; the other three are passed back unchanged.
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
     * Takes effect immediately through the rebuild, whether called before or after attachment.
     */
    public void setTitleText(String titleText) {
        this.titleText = titleText;
        updateTitleDrawable();
    }

}
