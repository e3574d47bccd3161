/*
 * Shows one image child and one caption child, each centred horizontally, and places them around a
 * line at 60% of the content height. The children come from the image and caption attributes, from
 * the convenience constructor, or from inflated children tagged with layout_slot (0 for the image,
 * 1 for the caption). onFinishInflate keeps one view per slot and adds empty placeholders for
 * missing ones. onMeasure stacks the caption and image heights. onLayout has LayoutState.measure
 * gather sizes and margins, shrinking the image if needed, then picks one of three vertical
 * placements.
 */
package com.welviro.sdk.ui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.widget.ImageViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import res.Ids;
import res.StatusViewStyleable;

import java.util.ArrayList;
import java.util.List;

public class ContentStatusView extends ViewGroup {
    /**
     * Per-child parameters. slot 0 marks the image and slot 1 (the default) marks the caption;
     * onFinishInflate ignores any other value. gravity is handed to Gravity.apply in onLayout.
     */
    public static class ContentLayoutParams extends MarginLayoutParams {
        public int gravity = Gravity.START | Gravity.TOP;
        public int slot = 1;

        public ContentLayoutParams(int width, int height) { super(width, height); }

        /**
         * Reads layout_slot and layout_gravity from the child's XML. A child without layout_slot
         * is treated as the caption.
         */
        public ContentLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);

            TypedArray a = c.obtainStyledAttributes(attrs, StatusViewStyleable.ContentStatusView_Layout);
            slot = a.getInt(StatusViewStyleable.ContentStatusView_Layout_layout_slot, 1);
            gravity = a.getInt(StatusViewStyleable.ContentStatusView_Layout_layout_gravity, gravity);
            a.recycle();
        }

        /**
         * Used when converting foreign params. Only width and height come across, so margins are
         * zero, gravity is START|TOP and slot is 1, which makes the converted child a caption.
         */
        public ContentLayoutParams(ViewGroup.LayoutParams lp) { super(lp); }
    }

    /**
     * Scratch state reused on every layout pass, so onLayout allocates no Rects. bounds is the box
     * a child should fill and outRect receives Gravity.apply's result.
     */
    private static class LayoutState {
        public final Rect outRect = new Rect();
        public final Rect bounds = new Rect();

        public int imageLeft;
        public int imageWidth;
        public int imageHeight;
        /**
         * A block height is top margin + height + bottom margin; the caption fields below follow
         * the same pattern.
         */
        public int imageBlockHeight;
        public int imageTopMargin;
        public int imageBottomMargin;
        public int imageGravity;
        public boolean imageVisible;

        public int captionLeft;
        public int captionWidth;
        public int captionHeight;
        public int captionBlockHeight;
        public int captionTopMargin;
        public int captionBottomMargin;
        public int captionGravity;
        public boolean captionVisible;

        /**
         * width and height are the available content size, without padding. Call this only after
         * the children have been measured, because it reads their measured sizes. A null or GONE
         * child leaves its size fields at zero and its visible flag false.
         */
        public void measure(View imageView, View captionView, int width, int height) {
            imageLeft = 0;
            imageWidth = 0;
            imageHeight = 0;
            imageBlockHeight = 0;
            imageTopMargin = 0;
            imageBottomMargin = 0;
            imageGravity = 0;

            captionWidth = 0;
            captionHeight = 0;
            captionBlockHeight = 0;
            captionTopMargin = 0;
            captionBottomMargin = 0;
            captionGravity = 0;

            imageVisible = imageView != null && imageView.getVisibility() != View.GONE;
            if (imageVisible) {
                // The cast holds because checkLayoutParams forces every child's params to be
                // converted to ContentLayoutParams.
                ContentLayoutParams lp = (ContentLayoutParams)imageView.getLayoutParams();
                imageWidth = imageView.getMeasuredWidth();
                imageHeight = imageView.getMeasuredHeight();
                imageTopMargin = lp.topMargin;
                imageBottomMargin = lp.bottomMargin;
                imageBlockHeight = imageTopMargin + imageHeight + imageBottomMargin;
                imageGravity = lp.gravity;
                // Centres horizontally: with width 300 and imageWidth 100, imageLeft = 200 / 2 =
                // 100. A child wider than the space gets 0 and overflows to the right.
                imageLeft = Math.max(0, width - imageWidth) / 2;
            }

            captionVisible = captionView != null && captionView.getVisibility() != View.GONE;
            if (captionVisible) {
                ContentLayoutParams lp = (ContentLayoutParams)captionView.getLayoutParams();
                captionWidth = captionView.getMeasuredWidth();
                captionHeight = captionView.getMeasuredHeight();
                captionTopMargin = lp.topMargin;
                captionBottomMargin = lp.bottomMargin;
                captionBlockHeight = captionTopMargin + captionHeight + captionBottomMargin;
                captionGravity = lp.gravity;
                captionLeft = Math.max(0, width - captionWidth) / 2;
            }

            // Shrink the image so that both blocks fit into the available height.
            final int effectiveHeight = imageBlockHeight + captionBlockHeight;
            if (effectiveHeight > height) {
                // Only the image gives up height, and never below 0. With height 500, image block
                // 400 and caption block 150, the total is 550, so imageHeight drops by 50.
                // onLayout then lays the image out 50px shorter than it measured.
                imageHeight = Math.max(0, imageHeight - (effectiveHeight - height));
                imageBlockHeight = imageTopMargin + imageHeight + imageBottomMargin;
            }
        }
    }

    /**
     * The slot 0 child. After inflation it can be any View, which is why setImageResource checks
     * its type.
     */
    private View imageView;
    /**
     * The slot 1 child. After inflation it can be any View, which is why setCaption checks its
     * type.
     */
    private View captionView;
    private final LayoutState layoutState = new LayoutState();

    /**
     * Inflation constructor. Views created here from the image and caption attributes are ordinary
     * children, so onFinishInflate sees them again and replaces them if XML children claim the
     * same slot.
     */
    public ContentStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, StatusViewStyleable.ContentStatusView);
        int imageResId = a.getResourceId(StatusViewStyleable.ContentStatusView_image, 0);
        String captionStr = a.getString(StatusViewStyleable.ContentStatusView_caption);

        // A resource id of 0 means the attribute is absent, so no image view is created here.
        if (imageResId != 0)
            addView(imageView = createImageView(context, imageResId));

        if (captionStr != null)
            addView(captionView = createCaptionView(context, captionStr));

        a.recycle();
    }

    /**
     * Programmatic constructor: it adds both views directly. onFinishInflate is only called by
     * LayoutInflater, so this path does not get placeholders from it.
     */
    public ContentStatusView(Context context, @DrawableRes int imageResId, String captionText) {
        this(context, (AttributeSet)null);

        addView(imageView = createImageView(context, imageResId));
        addView(captionView = createCaptionView(context, captionText));
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams lp) {
        return lp instanceof ContentLayoutParams;
    }

    private View createCaptionView(Context c, String captionText) {
        // The caption spans the full width so its centred gravity centres the text. It sits 8dp
        // below the image and is limited to 3 lines.
        ContentLayoutParams lp = new ContentLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = dpToPx(8);

        TextView tv = new TextView(c);
        tv.setTextColor(Color.parseColor("#9e9e9e"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setText(captionText);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setLayoutParams(lp);
        tv.setMaxLines(3);

        return tv;
    }

    private View createImageView(Context c, int imageResId) {
        ContentLayoutParams lp = new ContentLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // slot 0 makes onFinishInflate treat this view as the image. The drawable is tinted a
        // fixed grey.
        lp.slot = 0;

        ImageView v = new ImageView(c);
        v.setId(Ids.imageView);
        v.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        v.setImageResource(imageResId);
        v.setLayoutParams(lp);
        ImageViewCompat.setImageTintList(v, ColorStateList.valueOf(Color.parseColor("#d1d1d1")));
        return v;
    }

    private int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 8dp at density 2.0 gives 16.5, which truncates to 16.
        return (int)((dp * density) + 0.5f);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new ContentLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ContentLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new ContentLayoutParams(p);
    }

    @Override
    protected void onFinishInflate() {
        // Replaced views are collected and removed after the loop, so the index loop over the
        // original childCount stays valid.
        List<View> removeViews = new ArrayList<>();
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            View child = getChildAt(i);
            int slot = ((ContentLayoutParams)child.getLayoutParams()).slot;
            switch (slot) {
            case 0: {
                // When two children share a slot, the later one wins and the earlier one is
                // removed. This includes views created by the constructor.
                if (imageView != null && imageView != child) {
                    removeViews.add(imageView);
                }

                imageView = child;
            } break;

            case 1: {
                if (captionView != null && captionView != child) {
                    removeViews.add(captionView);
                }

                captionView = child;
            } break;
            }
        }

        for (View v : removeViews)
            removeView(v);

        // Placeholders guarantee that both fields are non-null after inflation: an empty caption
        // and an image with no drawable.
        if (captionView == null) {
            captionView = createCaptionView(getContext(), "");
            addView(captionView);
        }

        if (imageView == null) {
            imageView = createImageView(getContext(), 0);
            addView(imageView);
        }

        super.onFinishInflate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int pl = getPaddingLeft();
        final int pr = getPaddingRight();
        final int pt = getPaddingTop();
        final int pb = getPaddingBottom();
        // wi and hi are the inner right and bottom edges in local coordinates; aw and ah are the
        // usable width and height. For a 400x600 view with 20px padding all round, aw is 360 and
        // ah is 560.
        final int wi = right - left - pr;
        final int aw = wi - pl;
        final int hi = bottom - top - pb;
        final int ah = hi - pt;

        // Normally the image ends at 60% of the available height and the caption
        // is placed right below that line.
        final int _60 = (int)(ah * 0.6);

        // After this call imageHeight may be shrunk, so every branch below uses it rather than the
        // measured height.
        layoutState.measure(imageView, captionView, aw, ah);

        // With ah = 500, _60 = 300. A caption block over 200 takes this branch. Otherwise an image
        // block over 300 takes the second branch, and anything else takes the centred branch.
        if (layoutState.captionBlockHeight > ah - _60) {
            // The caption does not fit below the 60% line: stack both from the bottom,
            // with the image directly above the caption.
            if (layoutState.imageVisible) {
                layoutState.bounds.left = pl + layoutState.imageLeft;
                layoutState.bounds.right = layoutState.bounds.left + layoutState.imageWidth;
                // The image sits directly above the caption block. With hi = 520 and a caption
                // block of 250, the image's bottom edge is at 270 minus its bottom margin.
                layoutState.bounds.bottom = hi - layoutState.captionBlockHeight - layoutState.imageBottomMargin;
                layoutState.bounds.top = layoutState.bounds.bottom - layoutState.imageHeight;
                Gravity.apply(layoutState.imageGravity,
                    layoutState.imageWidth, layoutState.imageHeight,
                    layoutState.bounds, layoutState.outRect);
                imageView.layout(layoutState.outRect.left, layoutState.outRect.top,
                    layoutState.outRect.right, layoutState.outRect.bottom);
            }

            if (layoutState.captionVisible) {
                layoutState.bounds.left = pl + layoutState.captionLeft;
                layoutState.bounds.right = layoutState.bounds.left + layoutState.captionWidth;
                layoutState.bounds.bottom = hi - layoutState.captionBottomMargin;
                layoutState.bounds.top = layoutState.bounds.bottom - layoutState.captionHeight;
                Gravity.apply(layoutState.captionGravity,
                    layoutState.captionWidth, layoutState.captionHeight,
                    layoutState.bounds, layoutState.outRect);
                captionView.layout(layoutState.outRect.left, layoutState.outRect.top,
                    layoutState.outRect.right, layoutState.outRect.bottom);
            }
        } else if (layoutState.imageBlockHeight > _60) {
            // The image does not fit above the 60% line: lay it out from the top and
            // place the caption right below it.
            if (layoutState.imageVisible) {
                // The image starts at the top padding plus its top margin. If its block is taller
                // than 60%, the caption follows just below it.
                layoutState.bounds.left = pl + layoutState.imageLeft;
                layoutState.bounds.right = layoutState.bounds.left + layoutState.imageWidth;
                layoutState.bounds.top = pt + layoutState.imageTopMargin;
                layoutState.bounds.bottom = layoutState.bounds.top + layoutState.imageHeight;
                Gravity.apply(layoutState.imageGravity,
                    layoutState.imageWidth, layoutState.imageHeight,
                    layoutState.bounds, layoutState.outRect);
                imageView.layout(layoutState.outRect.left, layoutState.outRect.top,
                    layoutState.outRect.right, layoutState.outRect.bottom);
            }

            if (layoutState.captionVisible) {
                layoutState.bounds.left = pl + layoutState.captionLeft;
                layoutState.bounds.right = layoutState.bounds.left + layoutState.captionWidth;
                // imageBlockHeight is 0 when the image is GONE, so the caption then starts at the
                // top padding.
                layoutState.bounds.top = pt + layoutState.imageBlockHeight + layoutState.captionTopMargin;
                layoutState.bounds.bottom = layoutState.bounds.top + layoutState.captionHeight;
                Gravity.apply(layoutState.captionGravity,
                    layoutState.captionWidth, layoutState.captionHeight,
                    layoutState.bounds, layoutState.outRect);
                captionView.layout(layoutState.outRect.left, layoutState.outRect.top,
                    layoutState.outRect.right, layoutState.outRect.bottom);
            }
        } else {
            // Both fit: the image ends at the 60% point and the caption starts just below it.
            if (layoutState.imageVisible) {
                layoutState.bounds.left = pl + layoutState.imageLeft;
                layoutState.bounds.right = layoutState.bounds.left + layoutState.imageWidth;
                // The image's bottom margin ends exactly on the 60% line, for example at y = pt +
                // 300 when ah is 500.
                layoutState.bounds.bottom = pt + _60 - layoutState.imageBottomMargin;
                layoutState.bounds.top = layoutState.bounds.bottom - layoutState.imageHeight;
                Gravity.apply(layoutState.imageGravity,
                    layoutState.imageWidth, layoutState.imageHeight,
                    layoutState.bounds, layoutState.outRect);
                imageView.layout(layoutState.outRect.left, layoutState.outRect.top,
                    layoutState.outRect.right, layoutState.outRect.bottom);
            }

            if (layoutState.captionVisible) {
                layoutState.bounds.left = pl + layoutState.captionLeft;
                layoutState.bounds.right = layoutState.bounds.left + layoutState.captionWidth;
                // The caption starts its top margin below the 60% line, matching the image's
                // placement above it.
                layoutState.bounds.top = pt + _60 + layoutState.captionTopMargin;
                layoutState.bounds.bottom = layoutState.bounds.top + layoutState.captionHeight;
                Gravity.apply(layoutState.captionGravity,
                    layoutState.captionWidth, layoutState.captionHeight,
                    layoutState.bounds, layoutState.outRect);
                captionView.layout(layoutState.outRect.left, layoutState.outRect.top,
                    layoutState.outRect.right, layoutState.outRect.bottom);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The caption is measured first with no height used. The image is then measured with the
        // caption block as heightUsed, so only the remaining height is offered to the image.
        int calculatedHeight = 0;
        int calculatedWidth = 0;

        if (captionView != null && captionView.getVisibility() != View.GONE) {
            measureChildWithMargins(captionView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            ContentLayoutParams lp = (ContentLayoutParams)captionView.getLayoutParams();
            calculatedHeight += lp.topMargin + captionView.getMeasuredHeight() + lp.bottomMargin;
            calculatedWidth = Math.max(calculatedWidth, lp.leftMargin + captionView.getMeasuredWidth() + lp.rightMargin);
        }

        // Like the caption, the image is skipped when it is GONE.
        if (imageView != null && imageView.getVisibility() != View.GONE) {
            measureChildWithMargins(imageView, widthMeasureSpec, 0, heightMeasureSpec, calculatedHeight);
            ContentLayoutParams lp = (ContentLayoutParams)imageView.getLayoutParams();
            calculatedHeight += lp.topMargin + imageView.getMeasuredHeight() + lp.bottomMargin;
            calculatedWidth = Math.max(calculatedWidth, lp.leftMargin + imageView.getMeasuredWidth() + lp.rightMargin);
        }

        // Never report less than the view's minimum size or background size.
        calculatedHeight = Math.max(calculatedHeight, getSuggestedMinimumHeight());
        calculatedWidth = Math.max(calculatedWidth, getSuggestedMinimumWidth());

        calculatedHeight = fitToMeasureSpec(calculatedHeight, heightMeasureSpec);
        calculatedWidth = fitToMeasureSpec(calculatedWidth, widthMeasureSpec);

        setMeasuredDimension(calculatedWidth, calculatedHeight);
    }

    /**
     * UNSPECIFIED keeps the computed size, AT_MOST caps it (400 with AT_MOST 300 gives 300), and
     * EXACTLY replaces it with the spec size.
     */
    private int fitToMeasureSpec(int size, int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int measuredSize = MeasureSpec.getSize(measureSpec);

        switch (mode) {
        case MeasureSpec.AT_MOST: {
            if (measuredSize < size) {
                size = measuredSize;
            }
        } break;

        case MeasureSpec.EXACTLY:
            size = measuredSize;
            break;
        }

        return size;
    }

    /**
     * Does nothing unless the caption child is a TextView.
     */
    public void setCaption(String caption) {
        if (captionView instanceof TextView)
            ((TextView)captionView).setText(caption);
    }

    public void setCaption(@StringRes int captionId) {
        if (captionView instanceof TextView)
            ((TextView)captionView).setText(captionId);
    }

    /**
     * Does nothing unless the image child is an ImageView.
     */
    public void setImageResource(int resId) {
        if (imageView instanceof ImageView)
            ((ImageView)imageView).setImageResource(resId);
    }
}
