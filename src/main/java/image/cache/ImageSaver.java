/*
 * Decodes an image from a URI at a requested size through ImageDecoder and writes it as a JPEG to
 * the file path of another URI, returning whether the write succeeded. saveJpeg passes one size
 * for both width and height.
 */
package image.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver {
    /**
     * Returns false early when the decoder reports invalid bounds or decoding yields null. An
     * output path that cannot be opened throws FileNotFoundException, which the catch turns into
     * false.
     */
    public static boolean saveScaledJpeg(Uri uri, Uri outputPath, int width, int height, Context context) {
        ImageKey imageKey = new ImageKey(uri.toString(), width, height, null, null);
        ImageDecoder decoder = ImageDecoder.fromUri(imageKey.key, context.getContentResolver());
        if (!decoder.hasValidBounds())
            return false;
        Bitmap bitmap = decoder.decode(imageKey);
        if (bitmap != null) {
            boolean result = false;
            FileOutputStream fs = null;
            try {
                fs = new FileOutputStream(outputPath.getPath());
                // JPEG at quality 90; result is what compress returns, and stays false if an
                // IOException reaches this catch.
                result = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fs);
            } catch (IOException e) {
                if (fs != null)
                    try {
                        fs.close();
                    } catch (Exception ignored) {
                    }
            } finally {
                try {
                    if (fs != null)
                        fs.close();
                } catch (Exception ignored) {
                }
            }
            return result;
        }
        return false;
    }

    public static boolean saveJpeg(Uri uri, Uri outputPath, int maxSize, Context context) {
        return saveScaledJpeg(uri, outputPath, maxSize, maxSize, context);
    }
}
