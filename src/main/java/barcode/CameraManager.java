package barcode;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.welviro.sdk.util.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This object wraps the Camera service object and expects to be the only one
 * talking to it. The implementation encapsulates the steps needed to take
 * preview-sized images, which are used for both preview and decoding.
 */
public class CameraManager implements Camera.PreviewCallback, Camera.AutoFocusCallback {


    /**
     * Must hold the only handle to the camera; other users of Camera.open would conflict.
     */
    private static final String TAG = CameraManager.class.getSimpleName();
    private Context context;
    private Camera camera;

    // framing rect = camera preview frame area
    private Rect framingRect;
    // framing rect within preview = same region as framing rect, but in coordinates of the preview
    private Rect framingRectInPreview;

    /**
     * Size of the frames delivered to onPreviewFrame; set when the driver opens.
     */
    private Camera.Size previewSize;

    private Handler previewHandler;

    /**
     * Guards requestPreviewFrame and stopPreview so callbacks are only requested while the preview
     * runs.
     */
    private boolean previewing;
    private boolean useAutoFocus;
    /**
     * Zero forces the first frame request to trigger an autofocus.
     */
    private long lastAutoFocusMillis;

    public CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Selects the most preferred supported focus mode and applies it to the camera.
     *
     * @param parameters the camera parameters
     */
    private void setFocusParameters(Camera.Parameters parameters) {
        List<String> focusModes = getFocusModeCandidates();
        List<String> availableModes = parameters.getSupportedFocusModes();
        // Treats a driver that reports no modes like an empty list, so no mode is chosen.
        if(availableModes == null) {
            availableModes = Collections.emptyList();
        }
        String foundMode = null;
        for (String mode : focusModes) {
            if (availableModes.contains(mode)) {
                foundMode = mode;
                break;
            }
        }
        // Parameters are only pushed to the camera when a candidate matched; otherwise the current
        // mode stays.
        if(foundMode != null) {
            parameters.setFocusMode(foundMode);
            camera.setParameters(parameters);
        }

        String selectedMode = parameters.getFocusMode();
        // Only auto and macro need explicit autoFocus calls; continuous and fixed modes focus on
        // their own.
        useAutoFocus =
                Camera.Parameters.FOCUS_MODE_AUTO.equals(selectedMode) ||
                        Camera.Parameters.FOCUS_MODE_MACRO.equals(selectedMode);
        lastAutoFocusMillis = 0L;
    }

    /**
     * Calculates the framing rect which the UI should draw to show the user
     * where to place the barcode. This target helps with alignment as well
     * as forces the user to hold the device far enough away to ensure the
     * image will be in focus.
     * <br/>
     * This framing rect is set imediately and not calculated again, thus
     * if the device changes orientation (without using a fixed orientation)
     * this will cause the framing rect and the preview to get out of sync.
     */
    private void updateFramingRect() {


        if (camera == null) {
            return; // not available
        }

        Camera.Parameters parameters = camera.getParameters();
        Point screenSize = UIUtils.getScreenSize(context);


        previewSize = parameters.getPreviewSize();

        // calculate framing rect to be a fraction of the screen
        final int minWidth = 240;
        final int maxWidth = 600;
        final int minHeight = 240;
        final int maxHeight = 400;

        // Each side is 5/8 of the screen, at least 240 and at most 600 wide or 400 high. Example:
        // an 1080x1920 screen gives 675 clamped to 600 wide and 1200 clamped to 400 high.
        int maxFrameWidth = Math.max(screenSize.x * 5 / 8, minWidth);
        int width = Math.min(maxFrameWidth, maxWidth);
        int maxFrameHeight = Math.max(screenSize.y * 5 / 8, minHeight);
        int height = Math.min(maxFrameHeight, maxHeight);

        // Centres the rect; when the screen is smaller than the minimum the offset goes negative.
        int leftOffset = (screenSize.x - width) / 2;
        int topOffset = (screenSize.y - height) / 2;
        framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);

        // calculate framing rect within preview
        framingRectInPreview = new Rect();
        // Scales screen coordinates into preview coordinates with integer division. Example: left
        // 240 on a 1080 screen with a 1920 wide preview gives 240*1920/1080 = 426.
        framingRectInPreview.left = framingRect.left * previewSize.width / screenSize.x;
        framingRectInPreview.right = framingRect.right * previewSize.width / screenSize.x;
        framingRectInPreview.top = framingRect.top * previewSize.height / screenSize.y;
        framingRectInPreview.bottom = framingRect.bottom * previewSize.height / screenSize.y;

        // Runs last, after the framing rect, and reuses the parameters fetched above.
        setFocusParameters(parameters);
    }


    /**
     * Returns the number of cameras available.
     *
     * @return number of cameras
     */
    private static int getCameraCount() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return getCameraCountApi9();
        } else {
            return getCameraCountLegacy();
        }
    }

    /**
     * Legacy camera api.
     *
     * @return always 1, older versions only know the default camera
     */
    private static int getCameraCountLegacy() {
        return 1;
    }


    /**
     * Returns the number of cameras on api9 and later.
     *
     * @return number of cameras
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static int getCameraCountApi9() {
        return Camera.getNumberOfCameras();
    }

    /**
     * Determines the focus modes to try in order from most preferred to least preferred.
     * @return a list of focus mode strings
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private List<String> getFocusModeCandidates() {
        ArrayList<String> modes = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            modes.add(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        modes.add(Camera.Parameters.FOCUS_MODE_AUTO);
        modes.add(Camera.Parameters.FOCUS_MODE_MACRO);
        modes.add(Camera.Parameters.FOCUS_MODE_EDOF);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            modes.add(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        return modes;
    }

    /**
     * Any exception while querying the device counts as no camera.
     */
    public static boolean hasCamera(Context context) {

        try {
            return context.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA) && getCameraCount() > 0;
        }
        catch (Exception e) {
            return false;
        }

    }

    /**
     * Opens the first camera with the given facing. Api9+.
     *
     * @param cameraIndex The wanted camera facing, negative to open the default camera.
     * @return Instance of the camera.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private Camera openCamera(int cameraIndex) {
        // Here cameraIndex is compared with CameraInfo.facing, so it is a facing constant, not a
        // position.
        int numberOfCameras = Camera.getNumberOfCameras();
        if(numberOfCameras == 0) {
            return null; // no cameras

        } else if(cameraIndex >= 0) {
            int wantedIndex = -1;
            Camera.CameraInfo info = null;
            for(int i = 0; i<numberOfCameras; i++) {
                info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if(info.facing == cameraIndex) {
                    wantedIndex = i;
                    break;
                }
            }

            // Falls back to the default camera when no camera has the wanted facing.
            return wantedIndex >= 0 ?
                    Camera.open(wantedIndex) :
                    Camera.open();
        } else {
            return Camera.open();
        }
    }

    /**
     * Opens the default camera.
     *
     * Legacy method.
     * Older versions of Android only had the default camera without facing info.
     * We just ask the system and expect that only the back facing camera is returned.
     *
     * @return Instance of the camera.
     */
    private Camera openDefaultCamera() {
        return Camera.open();
    }

    /**
     * Opens the camera driver and initializes the hardware parameters.
     *
     * @param cameraIndex the wanted camera facing, negative for the default camera
     * @return true if opened
     */
    public boolean openDriver(int cameraIndex) {

        // Closes any earlier camera first, so reopening never leaks the previous instance.
        closeDriver();
        if(!isCameraPresent()) {
            return false;
        }

        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                camera = openCamera(cameraIndex);
            } else {
                camera = openDefaultCamera();
            }
            // Runs inside the try so a failure while reading parameters also leaves camera null
            // and returns false.
            updateFramingRect();

        } catch (Exception e) {
            closeDriver();
        }

        return camera != null;
    }

    /**
     * Gets the framing rect for the camera or null if unavailable.
     * @return framing rect
     */
    public Rect getFramingRect() {
        return framingRect;
    }

    public boolean isCameraPresent() {
        return hasCamera(context);
    }

    /**
     * Closes the camera driver if it is open.
     */
    public void closeDriver() {
        if(camera != null) {
            // Stops the preview before release because the released camera can no longer be used.
            stopPreview();

            try {
                camera.release();
            } catch (Exception e) { /* ignore */ }
            camera = null;
        }
    }


    /**
     * Stores the handler that receives exactly one frame; ignored when no preview is running.
     */
    public void requestPreviewFrame(Handler callback) {

        if(previewing) {
            previewHandler = callback;
            long now = System.currentTimeMillis();

            // don't request auto focus too often as we don't wait for it to finish and
            // thus end up in a busy loop.
            if(useAutoFocus && now - lastAutoFocusMillis > 2000) {
                lastAutoFocusMillis = now;
                camera.autoFocus(this);
                // onAutoFocus is called when camera has focused or timeout occured
            } else {
                // enqueue callback for next frame
                camera.setOneShotPreviewCallback(this);
            }
        }
    }


    /**
     * Sets the camera up to take preview images which are used for both preview
     * on screen and barcode decoding.
     *
     */
    public void startPreview(SurfaceHolder holder) {
        if(camera != null) {
            try {
                // Errors here leave previewing false, so later frame requests are ignored.
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                previewing = true;
            } catch (Exception e) { }
        }
    }

    /**
     * Tells the camera to stop drawing preview frames.
     */
    public void stopPreview() {
        if(!previewing) {
            // nothing to stop
            return;
        }

        // Cleared before touching the camera so a late frame has no handler to post to.
        previewing = false;
        previewHandler = null;
        if(camera != null) {
            if(useAutoFocus) {
                try {
                    camera.cancelAutoFocus();
                } catch (Exception e) { /* ignore */ }
            }
            camera.stopPreview();
        }
    }


    /**
     * Called when camera focus operation has finished.
     *
     * @param success true if focus succeeded.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // now that the camera is actually focused,
        // we keep on requesting new preview frames.
        this.camera.setOneShotPreviewCallback(this);
    }


    /**
     * Called when the camera has enqueued a new preview frame.
     *
     * @param data   Preview frame image data.
     * @param camera Live camera instance.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Sends one frame per request; previewHandler is then cleared until requestPreviewFrame
        // sets it again.
        if(previewSize != null && previewHandler != null) {
            PreviewFrame frame = new PreviewFrame();
            frame.data = data;
            frame.width = previewSize.width;
            frame.height = previewSize.height;
            // The framing rect shares the preview coordinate system the decoder crops with.
            frame.framingRect = framingRectInPreview;
            // pass to decode thread
            previewHandler.obtainMessage(DecodeThread.MSG_DECODE_FRAME, frame).sendToTarget();
            previewHandler = null;
        }
    }
}
