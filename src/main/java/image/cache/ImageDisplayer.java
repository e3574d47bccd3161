/*
 * Collects display defaults (placeholder and error bitmaps decoded from app resources, a target
 * width and height, and an optional listener) and turns each display call into an ImageKey for the
 * shared ImageLoader singleton, which fetches, caches and sets the image on the view. Width and
 * height stay 0 until setDefaultSize or setHeaderHeight changes them. shutdown, flushCache and
 * getUri forward to the same singleton.
 */
package image.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.inlinelectric.oetouch.R;

import java.lang.ref.WeakReference;

public class ImageDisplayer {
    private Context context;
    private Bitmap loadingBitmap;
    private Bitmap errorBitmap;
    private int width;
    private int height;
    private ImageLoadListener listener;

    public ImageDisplayer(Context context) {
        this.context = context;
        setLoadingImage(R.drawable.ic_loading);
        setErrorImage(R.drawable.ic_not_found);
        // warm-up loader cache & start
        ImageLoader.getInstance(context);
    }

    public void shutdown() {
        ImageLoader.getInstance(context).shutdown();
    }

    public void flushCache() {
        ImageLoader.getInstance(context).flushDiskCache();
    }

    public Uri getUri(ImageKey imageKey) {
        return ImageLoader.getInstance(context).getUri(imageKey, context);
    }

    public void display(String url, ImageView imageView) {
        displayWithSize(url, imageView, width, height);
    }

    public void displaySquare(String url, ImageView imageView, int size) {
        displayWithSize(url, imageView, size, size);
    }

    /**
     * The key captures the bitmaps and the listener as they are at this call, so later
     * setLoadingImage, setErrorImage or setListener calls do not affect requests already started.
     * The key holds the listener only weakly, so a callback arrives only while something else
     * still references the listener.
     */
    public void displayWithSize(String url, ImageView imageView, int width, int height) {
        ImageKey imageKey = new ImageKey(url, width, height, loadingBitmap, errorBitmap);
        if (listener != null) {
            imageKey.owner = new WeakReference<ImageLoadListener>(listener);
        }
        ImageLoader.getInstance(context).load(imageKey, imageView);
    }

    public void setListener(ImageLoadListener listener) {
        this.listener = listener;
    }

    public void setLoadingImage(int resId) {
        this.loadingBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public void setDefaultSize(int size) {
        this.width = this.height = size;
    }

    /**
     * Sets the height of the images that display() shows, such as a page's header image.
     */
    public void setHeaderHeight(int height) {
        this.height = height;
    }

    public void setErrorImage(int resId) {
        this.errorBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
