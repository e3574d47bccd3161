package barcode;

import android.graphics.Rect;

/**
 * Holds a preview frame with data.
 * The framing rect is in the coordinate system used by the zxing-decoder.
 */
public class PreviewFrame {
    /**
     * Width and height are the full preview size; framingRect is a crop inside it.
     */
    public int width, height;
    public byte[] data;
    public Rect framingRect;
}
