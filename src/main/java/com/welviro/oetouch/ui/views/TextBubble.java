package com.welviro.oetouch.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

/**
 * displays a small popup bubble with text, with an arrow pointing at an anchor view
 */
public class TextBubble implements View.OnTouchListener {

    private Context context;
    private View mainView;
    private PopupWindow popup;

    public interface OnTextBubbleDismissedListener {
        void onTextBubbleDismissed(TextBubble which);
    }

    public enum RelativePosition {
        Above,
        ToRightOf
    }

    @UIOutlet(R.id.bubble_text)
    private TextView bubbleText;

    @UIOutlet(R.id.down_arrow)
    private ImageView downArrowView;

    @UIOutlet(R.id.right_arrow)
    private ImageView rightArrowView;

    private OnTextBubbleDismissedListener onDismissListner;


    private static class MeasureInfo {
        public Rect anchorRect;
        public ImageView arrowView;
        public int bubbleWidth, bubbleHeight;
        public int arrowWidth, arrowHeight;
        public int screenWidth, screenHeight;
        public int dp8;
    }


    @SuppressLint("InflateParams")
    public TextBubble(Context context, String labelText) {
        this.context = context;

        // build the inflated view, then create refs to its components:
        mainView = LayoutInflater.from(context).inflate(R.layout.view_text_bubble, null);
        UIUtils.connectUIOutlets(mainView, this);

        // various set-up:
        mainView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bubbleText.setText(labelText);

        popup = new PopupWindow(context);
        popup.setContentView(mainView);
        popup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Finger lifts reach onTouch through the touch interceptor, and dismissals made by the popup
        // itself (outside touches, back) reach the popup's dismiss listener; both notify the listener.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onDismissListner != null) {
                    onDismissListner.onTextBubbleDismissed(TextBubble.this);
                }
            }
        });
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setTouchInterceptor(this);
        // PopupWindow needs a background drawable for outside touches to dismiss it; a transparent
        // one keeps only the layout's own bubble visible.
        popup.setBackgroundDrawable(new ColorDrawable(UIUtils.getColor(context, android.R.color.transparent)));
    }


    /**
     * All coordinates are in screen pixels, and dp8 is the margin kept from screen edges and
     * bubble edges.
     */
    private Point calcPositionAbove(View anchorView, MeasureInfo mi) {
        // calc x so that bubble is centered over the anchor
        int computedX = mi.anchorRect.left - (mi.bubbleWidth - mi.anchorRect.width()) / 2;

        // now ensure that bubble is not offscreen:
        computedX = Math.max(mi.dp8, computedX);
        // Applied after the left clamp, so on a screen narrower than the bubble plus margins the
        // right edge wins and x can drop below dp8.
        computedX = Math.min(mi.screenWidth - mi.bubbleWidth - mi.dp8, computedX);

        // calc y so that bubble appears above the item:
        int computedY = mi.anchorRect.top - mi.bubbleHeight;
        // Only the top edge is clamped; if the anchor is near the top, the bubble overlaps the
        // anchor instead of going off screen.
        computedY = Math.max(mi.dp8, computedY);

        // now, position arrow so that its aligned with the current items center:
        int arrowXLeft = mi.anchorRect.centerX() - (mi.arrowWidth / 2) - computedX;
        // The arrow margin is relative to the bubble and is kept dp8 inside both bubble edges, so
        // it may stop pointing at the anchor center when the bubble was clamped.
        arrowXLeft = Math.max(mi.dp8, arrowXLeft);
        arrowXLeft = Math.min(mi.bubbleWidth - mi.arrowWidth - mi.dp8, arrowXLeft);

        ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) mi.arrowView.getLayoutParams();
        // Changing the margin on the existing params updates the arrow before showAtLocation lays
        // the bubble out again.
        layout.leftMargin = arrowXLeft;

        return new Point(computedX, computedY);
    }


    /**
     * The bubble is placed to the left of the anchor, with the right arrow pointing toward it.
     */
    private Point calcPositionLeftOf(View anchorView, MeasureInfo mi) {
        // make it appear left of the anchor:
        int computedX = mi.anchorRect.left - mi.bubbleWidth;
        computedX = Math.max(mi.dp8, computedX);

        // make it appear vertically centered as much as possible:
        int computedY = mi.anchorRect.top - (mi.bubbleHeight - mi.anchorRect.height()) / 2;
        computedY = Math.max(mi.dp8, computedY);
        computedY = Math.min(mi.screenHeight - mi.bubbleHeight - mi.dp8, computedY);

        // now position the arrow so that it appears to point at the center of the anchor
        int arrowYTop = mi.anchorRect.centerY() - (mi.arrowHeight / 2) - computedY;

        // Keeps the arrow at least dp8 from the bubble's top and bottom edges.
        arrowYTop = Math.max(mi.dp8, arrowYTop);
        arrowYTop = Math.min(mi.bubbleHeight - mi.arrowHeight - mi.dp8, arrowYTop);

        ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) mi.arrowView.getLayoutParams();
        layout.topMargin = arrowYTop;

        return new Point(computedX, computedY);
    }


    /**
     * The listener is called on every call, including repeated ones and programmatic ones that
     * were not caused by a touch.
     */
    public void dismiss() {
        // ---------------------------------------------------------------------------------------------
        // popup is dismissed when the user touches it (this method is called as a result of that):

        // a showing popup notifies the dismiss listener through its own dismiss listener:
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        } else if (onDismissListner != null) {
            // call dismiss listener if exists:
            onDismissListner.onTextBubbleDismissed(this);
        }
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // dismiss the popup when the touch is released:
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
            // Returning true consumes the release so it does not also go to the bubble's content.
            return true;
        }

        return false;
    }


    public void setOnDismissListner(OnTextBubbleDismissedListener listner) {
        onDismissListner = listner;
    }


    public void showRelativeTo(View anchorView, RelativePosition relPosition) {
        MeasureInfo mi = new MeasureInfo();

        // The arrow's visibility must be set before measuring, because a GONE arrow takes no space
        // in the measured bubble.
        if (relPosition == RelativePosition.Above) {
            mi.arrowView = downArrowView;
            downArrowView.setVisibility(View.VISIBLE);
            rightArrowView.setVisibility(View.GONE);
        } else {
            mi.arrowView = rightArrowView;
            downArrowView.setVisibility(View.GONE);
            rightArrowView.setVisibility(View.VISIBLE);
        }

        // WRAP_CONTENT passed as a measure spec is not a real MeasureSpec; the measured sizes
        // below are what the placement math relies on.
        mainView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int[] anchorLocation = new int[2];
        anchorView.getLocationOnScreen(anchorLocation);
        // Anchor and screen sizes must both be screen coordinates, since showAtLocation with
        // NO_GRAVITY takes absolute x and y.
        Point screen = UIUtils.getScreenSize(context);

        // compute the position of the anchor view, and the screen size:
        Rect anchorRect = new Rect(anchorLocation[0],
                                   anchorLocation[1],
                                   anchorLocation[0] + anchorView.getWidth(),
                                   anchorLocation[1] + anchorView.getHeight());

        mi.anchorRect = anchorRect;
        mi.bubbleWidth = mainView.getMeasuredWidth();
        mi.bubbleHeight = mainView.getMeasuredHeight();
        mi.arrowWidth = mi.arrowView.getMeasuredWidth();
        mi.arrowHeight = mi.arrowView.getMeasuredHeight();
        mi.screenWidth = screen.x;
        mi.screenHeight = screen.y;
        mi.dp8 = UIUtils.dpToPixels(8, context);

        Point bubblePosition;
        if (relPosition == RelativePosition.Above) {
            bubblePosition = calcPositionAbove(anchorView, mi);
        } else {
            bubblePosition = calcPositionLeftOf(anchorView, mi);
        }

        // make the popup visible:
        popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, bubblePosition.x, bubblePosition.y);
    }
}
