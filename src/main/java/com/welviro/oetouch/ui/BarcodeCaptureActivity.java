/*
 * Capture runs only while three conditions hold together: the activity is resumed, the preview
 * surface exists and camera permission is granted. onResume, surfaceCreated and
 * onRequestPermissionsResult each check the other two conditions and call startCapture. Whichever
 * of these events completes the set is the one that starts the camera. onPause and
 * surfaceDestroyed both stop it. A decoded result beeps and finishes the activity with RESULT_OK.
 */
package com.welviro.oetouch.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import barcode.BarcodeResult;
import barcode.BeepManager;
import barcode.CameraManager;
import barcode.CaptureActivityHandler;
import com.welviro.oetouch.barcode.ViewfinderView;
import com.inlinelectric.oetouch.R;

/**
 * Scans a barcode with the camera. The preview runs on the surface view under the viewfinder;
 * preview frames go to the decode thread until one holds a code. The text then comes back to the
 * caller as the result intent of BarcodeResult.toIntent, read there with BarcodeResult.fromIntent.
 * Back, a refused camera permission or a missing camera end it with RESULT_CANCELED.
 */
public class BarcodeCaptureActivity extends AppCompatActivity
        implements SurfaceHolder.Callback, CaptureActivityHandler.ResultListener
{
    /**
     * Request code matched in onRequestPermissionsResult to tell this permission request apart
     * from others.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1;

    private SurfaceView previewView;
    private ViewfinderView viewfinderView;

    private CameraManager cameraManager;
    private CaptureActivityHandler captureHandler;
    private BeepManager beepManager;

    /**
     * The camera can only draw on the surface once it exists, which may be after onResume.
     */
    private boolean hasSurface;
    /**
     * True between onResume and onPause; tells the permission and surface callbacks whether the
     * camera may be opened now.
     */
    private boolean resumed;

    private boolean hasCameraPermission()
    {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows the message, then finishes with RESULT_CANCELED, so the caller receives no result
     * intent.
     */
    private void cancelWithMessage(int messageId)
    {
        Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    private void startCapture(SurfaceHolder holder)
    {
        // -1 opens the default (back) camera.
        if (!cameraManager.openDriver(-1))
        {
            cancelWithMessage(R.string.msg_camera_unavailable);
            return;
        }

        // The camera must be open before the handler starts, because the handler takes the opened
        // manager and the surface to draw the preview on.
        captureHandler.start(cameraManager, holder);
        // Redraws the viewfinder, which shares the camera manager set in onCreate.
        viewfinderView.invalidate();
    }

    /**
     * Runs from both onPause and surfaceDestroyed, so it may run when capture never started or has
     * already stopped.
     */
    private void stopCapture()
    {
        captureHandler.stop();
        cameraManager.closeDriver();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_capture);

        previewView = (SurfaceView) findViewById(R.id.preview_view);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

        cameraManager = new CameraManager(this);
        viewfinderView.setCameraManager(cameraManager);
        captureHandler = new CaptureActivityHandler(this);
        beepManager = new BeepManager(this);

        // Registered before the permission check, so surfaceCreated still records the surface
        // while the permission request is pending.
        previewView.getHolder().addCallback(this);

        // While the permission is missing, onResume does not start capture; a grant in
        // onRequestPermissionsResult starts it instead.
        if (!hasCameraPermission())
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA },
                    REQUEST_CAMERA_PERMISSION);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        resumed = true;

        // If the surface does not exist yet, surfaceCreated starts capture later; if permission is
        // still pending, the grant does.
        if (hasSurface && hasCameraPermission())
            startCapture(previewView.getHolder());
    }

    @Override
    protected void onPause()
    {
        // Cleared before stopping, so callbacks that arrive while paused do not open the camera
        // again.
        resumed = false;
        stopCapture();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults)
    {
        if (requestCode != REQUEST_CAMERA_PERMISSION)
        {
            // Results for other request codes go to the superclass unchanged.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty result, as when the request is interrupted, counts as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            // A grant that arrives while paused or before the surface exists is left for onResume
            // or surfaceCreated to act on.
            if (resumed && hasSurface)
                startCapture(previewView.getHolder());
        }
        else
        {
            cancelWithMessage(R.string.msg_camera_permission);
        }
    }

    @Override
    public void onResult(BarcodeResult result)
    {
        beepManager.playBeep();
        setResult(RESULT_OK, result.toIntent());
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // Stops a repeated create callback from starting the camera a second time while the flag
        // is already set.
        if (hasSurface)
            return;

        hasSurface = true;
        if (resumed && hasCameraPermission())
            startCapture(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Cleared before stopping, so onResume will not start capture on a missing surface;
        // capture restarts from the next surfaceCreated.
        hasSurface = false;
        stopCapture();
    }
}
