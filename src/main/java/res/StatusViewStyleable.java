/*
 * Re-exports the R.styleable arrays and indices for ContentHost, ContentStatusView and their
 * layout params. Each int[] is the attribute set passed to obtainStyledAttributes. Each int beside
 * it is the position of one attribute within that array.
 */
package res;

import com.welviro.sdk.R;

/**
 * The attributes of ContentHost and ContentStatusView and of their children's layout params.
 */
public final class StatusViewStyleable {
    /**
     * Used with ContentHost_emptyCaption and its siblings, which serve as indices into the
     * TypedArray read with this array.
     */
    public static final int[] ContentHost = R.styleable.ContentHost;
    public static final int ContentHost_emptyCaption = R.styleable.ContentHost_emptyCaption;
    public static final int ContentHost_emptyImage = R.styleable.ContentHost_emptyImage;
    public static final int ContentHost_errorCaption = R.styleable.ContentHost_errorCaption;
    public static final int ContentHost_errorImage = R.styleable.ContentHost_errorImage;
    public static final int[] ContentHost_Layout = R.styleable.ContentHost_Layout;
    public static final int ContentHost_Layout_slot = R.styleable.ContentHost_Layout_slot;
    public static final int[] ContentStatusView = R.styleable.ContentStatusView;
    public static final int ContentStatusView_caption = R.styleable.ContentStatusView_caption;
    public static final int ContentStatusView_image = R.styleable.ContentStatusView_image;
    public static final int[] ContentStatusView_Layout = R.styleable.ContentStatusView_Layout;
    /**
     * Indexes the framework android:layout_gravity attribute, which the styleable declares next to
     * its own slot attribute.
     */
    public static final int ContentStatusView_Layout_layout_gravity = R.styleable.ContentStatusView_Layout_android_layout_gravity;
    public static final int ContentStatusView_Layout_layout_slot = R.styleable.ContentStatusView_Layout_layout_slot;

    private StatusViewStyleable() {
    }
}
