/*
 * Callback run when a load finishes on a view, with its success flag.
 */
package image.cache;

import android.widget.ImageView;

public interface ImageLoadListener {
    void onImageLoaded(ImageView imageView, ImageKey imageKey, boolean success);
}
