/*
 * Describes one image request: a source key, a target width and height, a weak reference to a
 * listener, and bitmaps for the loaded and error cases.
 */
package image.cache;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

public class ImageKey
{
    public String key;
    public int width;
    public int height;

    public WeakReference<ImageLoadListener> owner;

    public Bitmap bitmap;
    public Bitmap errorBitmap;

    public ImageKey(String s, int w, int h, Bitmap bmp, Bitmap errorBitmap){
        key = s;
        width = w;
        height = h;
        this.bitmap = bmp;
        this.errorBitmap = errorBitmap;
    }
}
