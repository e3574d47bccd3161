/*
 * Runs barcode decoding on its own looper thread: start() launches it, the thread builds a
 * DecodeHandler, and getHandler blocks on a latch until that handler exists. Callers post
 * MSG_DECODE_FRAME messages carrying a PreviewFrame, and each frame is decoded with a reader
 * limited to a fixed set of formats. One MSG_DECODE_SUCCEEDED message with the Result, or one
 * MSG_DECODE_FAILED message, is then posted back to the handler given to the constructor. MSG_EXIT
 * stops message handling and quits the looper, which ends the thread.
 */
package barcode;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.concurrent.CountDownLatch;

/**
 * The thread that decodes barcode preview frames.
 */
class DecodeThread extends Thread {

    public static final String TAG = DecodeThread.class.getSimpleName();

    /**
     * Codes used both for requests to this thread (decode, exit) and for replies to the result
     * handler (failed, succeeded).
     */
    public static final int MSG_DECODE_FRAME = 1;
    public static final int MSG_DECODE_FAILED = 2;
    public static final int MSG_DECODE_SUCCEEDED = 8;
    public static final int MSG_EXIT = 4;

    /**
     * Counted down once, in run, after decodeHandler is set, so getHandler waits instead of
     * returning a handler not yet built. The latch also makes that field write visible to the
     * waiting thread.
     */
    private final CountDownLatch handlerInitLatch;
    private Handler resultHandler;
    private Handler decodeHandler;

    public DecodeThread(Handler resultHandler) {
        this.resultHandler = resultHandler;
        this.handlerInitLatch = new CountDownLatch(1);
    }


    /**
     * Returns the decoding handler. May wait for the thread to be initialialized.
     *
     * @return the handler
     */
    public Handler getHandler() {

        try {
            handlerInitLatch.await();
        } catch(Exception e) {
            // ignore
        }

        return decodeHandler;
    }

    @Override
    public void run() {

        Looper.prepare();
        // Looper.prepare must run first so this handler binds to the decode thread's queue rather
        // than the caller's.
        decodeHandler = new DecodeHandler(resultHandler);
        handlerInitLatch.countDown();
        // After this point the reference is held only by DecodeHandler, and the thread keeps none.
        resultHandler = null;
        Looper.loop();
    }


    /**
     * Handler that cares about decoding preview frames.
     */
    private static class DecodeHandler extends Handler {

        private MultiFormatReader multiFormatReader;

        private Handler resultHandler;

        /**
         * Set to false on MSG_EXIT so that any message still delivered afterwards is ignored.
         */
        private boolean running;

        /**
         * Constructor for the decoding handler.
         *
         * @param resultHandler Result handler, receiving the decoding results.
         */
        public DecodeHandler(Handler resultHandler) {
            this.resultHandler = resultHandler;
            this.running = true;

            EnumMap<DecodeHintType,Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, getBarcodeFormats());

            this.multiFormatReader = new MultiFormatReader();
            this.multiFormatReader.setHints(hints);

        }


        /**
         * Decodes a preview image and sends the result to the result handler.
         *
         * @param frame Frame to decode.
         */
        private void decode(PreviewFrame frame) {

            // Crops the decode area to framingRect, given in preview-pixel coordinates, and reads
            // only the luminance plane of the preview bytes. The final false means the image is
            // not mirrored horizontally.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                    frame.data, frame.width, frame.height, frame.framingRect.left, frame.framingRect.top,
                    frame.framingRect.width(), frame.framingRect.height(), false);

            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            Result result = null;

            try {
                result = multiFormatReader.decodeWithState(bitmap);
            } catch (Exception ignore) {
                /* do nothing, no code found */
            } finally {
                // Resetting after every attempt, whether it succeeds or fails, clears the state
                // decodeWithState keeps between calls, so each frame starts fresh.
                multiFormatReader.reset();
            }

            if (result != null) {
                resultHandler.obtainMessage(MSG_DECODE_SUCCEEDED, result).sendToTarget();
            } else {
                resultHandler.obtainMessage(MSG_DECODE_FAILED).sendToTarget();
            }
        }

        private Collection<BarcodeFormat> getBarcodeFormats() {
            return EnumSet.of(
                    BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
                    BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
                    BarcodeFormat.RSS_14,
                    BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
                    BarcodeFormat.ITF, BarcodeFormat.CODABAR,
                    BarcodeFormat.QR_CODE
            );
        }

        /**
         * Handles decode and exit requests.
         *
         * @param msg the message
         */
        @Override
        public void handleMessage(Message msg) {
            if (!running) {
                return;
            }
            switch (msg.what) {
                case MSG_DECODE_FRAME:
                    decode((PreviewFrame) msg.obj);
                    break;
                case MSG_EXIT:
                    running = false;
                    Looper looper = Looper.myLooper();
                    if(looper != null) {
                        looper.quit();
                    }
                    break;
            }
        }
    }
}
