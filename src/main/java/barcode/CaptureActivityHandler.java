package barcode;

import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.google.zxing.Result;

/**
 * Capture activity handler which also handles the lifecycle.
 */
public class CaptureActivityHandler extends Handler {

    private static final String TAG = CaptureActivityHandler.class.getSimpleName();

    private DecodeThread decodeThread;
    private CameraManager cameraManager;
    private ResultListener resultListener;

    /**
     * Callback for barcode results.
     */
    public interface ResultListener {

        /**
         * Called when the capture activity has has finished scanning a barcode.
         *
         * @param result The result.
         */
        void onResult(BarcodeResult result);
    }


    /**
     * Constructor for the capture activity handler.
     *
     * @param resultListener The result callback.
     */
    public CaptureActivityHandler(ResultListener resultListener) {
        this.resultListener = resultListener;
        this.decodeThread = null;
    }


    /**
     * Requests a new preview frame.
     */
    private void requestDecodeFrame() {
        // Blocks until the decode thread has created its handler.
        cameraManager.requestPreviewFrame(decodeThread.getHandler());
    }


    /**
     * Starts the decode thread and the camera preview.
     */
    public void start(CameraManager cameraManager, SurfaceHolder surfaceHolder) {

        // Tears down any earlier decode thread so only one runs at a time.
        stop();

        decodeThread = new DecodeThread(this);
        decodeThread.start();

        // start camera preview
        this.cameraManager = cameraManager;
        cameraManager.startPreview(surfaceHolder);
        // Issues the first frame request; later ones follow each MSG_DECODE_FAILED.
        requestDecodeFrame();
    }


    /**
     * Releases all camera and thread resources. Blocks until thread stops.
     */
    public void stop() {
        // Nothing was started, so there is no camera manager or thread to stop.
        if(decodeThread == null) {
            return;
        }

        // order matters -> first stop the preview and safely stop the decode thread
        cameraManager.stopPreview();
        decodeThread.getHandler().
                obtainMessage(DecodeThread.MSG_EXIT).
                sendToTarget();

        try {
            // Waits at most 500 ms; the reference is dropped even if the thread has not finished.
            decodeThread.join(500);
        } catch(Exception e) { /* ignore */ }
        decodeThread = null;

        // Drops results the exiting thread posted, so no result is delivered after stop.
        removeMessages(DecodeThread.MSG_DECODE_SUCCEEDED);
        removeMessages(DecodeThread.MSG_DECODE_FAILED);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case DecodeThread.MSG_DECODE_FAILED: // no code in the frame, request a new one
                requestDecodeFrame();
                break;
            // No new frame is requested after a success, so scanning stops until start runs
            // again.
            case DecodeThread.MSG_DECODE_SUCCEEDED: // our frame decoding thread found a code

                Result result = (Result) msg.obj;
                if (resultListener != null) {
                    String text = result.getText();
                    if(text != null) {
                        // Trims surrounding whitespace from the decoded text; a null text passes
                        // through as null.
                        text = text.trim();
                    }
                    resultListener.onResult(new BarcodeResult(text));
                }
                break;
        }
    }
}
