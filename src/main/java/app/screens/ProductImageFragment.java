/*
 * Shows one product's image and lets the user replace it with a gallery pick or a camera capture,
 * then upload or share it. The preview prefers a local photo (photoUri), then the remote imageUrl,
 * then a not-found image for users who may not upload, and otherwise shows the empty state.
 * Tapping the upload button goes through the camera permission check to the picker. Its result
 * returns through onActivityResult to setImageUri, which refreshes the preview and toolbar. The
 * send action starts upload task 1, whose result comes back via onTaskFinished. Fields are saved
 * to and restored from the instance-state bundle under matching keys.
 */
package app.screens;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.welviro.oetouch.managers.PhotoManager;
import com.welviro.oetouch.managers.ProductManager;
import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.oetouch.model.User;
import com.welviro.oetouch.ui.ApplicationPage;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.CollectionUtils;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.inlinelectric.oetouch.R;
import image.cache.ImageKey;
import image.cache.ImageLoadListener;
import app.navigation.NavigationRequest;
import toolbar.ToolbarConfig;
import intents.IntentFactory;
import android.support.v4.content.ContextCompat;
import app.ids2.PermissionUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ProductImageFragment extends ApplicationPage
        implements ImageLoadListener, View.OnClickListener,
                TaskManager.TaskManagerCallbacks
{
    //----------------------------------------------------------------------------------------------
    // Constants
    private static final int CAMERA_PERMISSION = 2;

    //----------------------------------------------------------------------------------------------
    // Variables
    @UIOutlet(R.id.image_view)
    private ImageView imageView;
    /**
     * The only view given this fragment's click listener, so onClick needs no view check.
     */
    @UIOutlet(R.id.upload_prd_btn)
    private Button uploadButton;

    /**
     * Set by setProductInfo or restored from state, and passed to the upload task; the page never
     * checks it for null.
     */
    private String productId;
    /**
     * Remote image shown only when there is no local photo.
     */
    private String imageUrl;
    /**
     * Uri the presenter reports after a successful load; cleared on every preview refresh until
     * onImageLoaded sets it again, and used as the share fallback.
     */
    private Uri selectedImageUri;
    /**
     * Local image to preview and upload: either a file prepared for a camera capture or the
     * content uri returned by a picker.
     */
    private Uri photoUri;
    /**
     * True only after setImageUri confirmed the prepared camera file holds data; it gates deletion
     * so picked gallery content is never deleted.
     */
    private boolean fromCamera;
    /**
     * Once set, the send action stays hidden until a new photo is chosen, so the same photo cannot
     * be submitted twice from this page.
     */
    private boolean wasUploaded;

    //----------------------------------------------------------------------------------------------
    // Private Methods
    private void deletePhotoIfFromCamera()
    {
        // Only camera files created by this page are deleted; a picked uri belongs to another app.
        if (this.photoUri != null && this.fromCamera)
        {
            PhotoManager.deletePhotoUri(this.photoUri, getContext());
            this.photoUri = null;
        }
    }

    /**
     * Prefers the local photo; otherwise shares the uri of the loaded remote image, which
     * additionally gets URI permission flags. With neither, nothing happens.
     */
    private void shareImage()
    {
        Uri imageUri = this.photoUri;
        boolean isRemoteImage = false;

        if (imageUri == null)
        {
            imageUri = this.selectedImageUri;
            isRemoteImage = true;
        }
        if (imageUri == null) return;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);

        if (isRemoteImage)
        {
            IntentFactory.addUriPermissionFlags(intent, imageUri, false);
        }

        startActivity(Intent.createChooser(intent,
            getResources().getString(R.string.action_share)));
    }

    /**
     * Called from onTaskFinished for task 1. On success, wasUploaded hides send on the rebuilt
     * toolbar. On failure an error dialog is shown and send stays available for a retry.
     */
    private void handleUploadResult(NovoTaskResult taskResult)
    {
        getContentHost().showContent();

        if (taskResult.succeeded())
        {
            this.wasUploaded = true;
            setupDefaultToolbar();
        }
        else
        {
            OptionDialog.showErrorMessage(getFragmentManager(),
                -1, taskResult.getError());
        }
    }

    /**
     * A null uri arrives when the picker result carried no data, which is how the camera case is
     * detected. The prepared photoUri then counts as a capture only if at least one byte can be
     * read from it. Any exception, such as a missing file, is swallowed, leaving fileExists false,
     * and photoUri is dropped. A non-null uri is a picked image, so fromCamera stays false. Both
     * paths clear wasUploaded so the new image can be sent.
     */
    private void setImageUri(Uri uri)
    {
        this.fromCamera = false;
        this.wasUploaded = false;
        if (uri == null)
        {
            if (this.photoUri != null)
            {
                boolean fileExists = false;
                try
                {
                    InputStream input = getContext().getContentResolver().openInputStream(photoUri);
                    boolean hasData = false;
                    if (input.read() != -1)
                    {
                        this.fromCamera = true;
                        hasData = true;
                    }
                    input.close();
                    fileExists = hasData;
                }
                catch (Throwable firstEx)
                {
                    // swallow
                }
                if (!fileExists) this.photoUri = null;
            }
        }
        else
        {
            this.photoUri = uri;
        }
        refreshImagePreview();
        setupDefaultToolbar();
    }

    /**
     * Expands the gallery intent, and the capture intent when requested, into one explicit intent
     * per resolving activity. With 0 targets nothing starts; with 1 it is launched directly. With
     * more, the first becomes the chooser target and the rest are initial intents. For example,
     * two gallery apps plus one camera app give 3 intents: a chooser on the first gallery app with
     * 2 extra entries.
     */
    private void launchImagePicker(boolean useCamera)
    {
        List<Intent> baseIntents = new ArrayList<>();

        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");
        baseIntents.add(pickIntent);

        if (useCamera)
        {
            // The file is created before the capture app runs so the app can write into it.
            // setImageUri later checks whether it received data.
            this.photoUri = PhotoManager.createPhotoUri(getContext());
            Intent captureIntent = IntentFactory.createImageCaptureIntent(getContext(),
                this.photoUri);
            // Null on a device with no camera app; the gallery is still offered.
            if (captureIntent != null) baseIntents.add(captureIntent);
        }

        // set up the list of intents
        PackageManager pm = getActivity().getPackageManager();
        List<Intent> allIntents = new ArrayList<>();
        for (Intent intent : baseIntents)
        {
            List<ResolveInfo> availActs = pm.queryIntentActivities(intent, 0);
            // A base intent with no handling activity contributes nothing.
            if (CollectionUtils.hasItems(availActs) == false) continue;

            for (ResolveInfo ri: availActs)
            {
                String packageName = ri.activityInfo.packageName;
                Intent newIntent = new Intent(intent);
                newIntent.setComponent(new ComponentName(packageName,
                    ri.activityInfo.name));
                newIntent.setPackage(packageName);
                allIntents.add(newIntent);
            }
        }

        // build the chooser
        Intent galleryIntent;
        switch (allIntents.size())
        {
            case 0: galleryIntent = null; break;
            case 1: galleryIntent = allIntents.get(0); break;
            default:
                galleryIntent = Intent.createChooser(allIntents.remove(0),
                    "Select Photo");
                galleryIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    allIntents.toArray(new Parcelable[allIntents.size()]));
                break;
        }

        // show the action chooser
        if (galleryIntent != null)
            startActivityForResult(galleryIntent, 0);
    }

    /**
     * When the user is missing or lacks upload permission, the not-found image fills the view. The
     * empty state therefore appears only for a user allowed to upload who has no image yet.
     */
    private void refreshImagePreview()
    {
        boolean isImageEmpty = true;
        // Cleared so share is not offered for a previous image before the presenter reports the
        // new one in onImageLoaded.
        this.selectedImageUri = null;
        if (this.photoUri != null)
        {
            getPresenter().display(photoUri.toString(),
                this.imageView);
            isImageEmpty = false;
        }
        else if (StringUtils.isNullOrEmpty(this.imageUrl) == false)
        {
            getPresenter().display(this.imageUrl,
                this.imageView);
            isImageEmpty = false;
        }
        else
        {
            User user = UserSessionManager.getUser();
            boolean isReadOnly = true;
            if (user != null)
            {
                if (user.isPrdImageUploadAllowed())
                    isReadOnly = false;
            }

            // show the not-found image when uploading isn't allowed
            if (isReadOnly)
            {
                this.imageView.setImageResource(R.drawable.ic_not_found);
                isImageEmpty = false;
            }
        }

        // update the empty state
        getContentHost().setIsEmpty(isImageEmpty);
    }

    /**
     * With the permission granted, camera and gallery are offered. Otherwise the permission is
     * requested only when registerId returns true, and the answer arrives in
     * onRequestPermissionsResult. If registerId returns false, only the gallery opens.
     */
    private void requestCameraImage()
    {
        if (ContextCompat.checkSelfPermission(getActivity(),
            Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
        {
            launchImagePicker(true);
        }
        else if (PermissionUtils.registerId(CAMERA_PERMISSION))
        {
            requestPermissions(new String[] { Manifest.permission.CAMERA },
                CAMERA_PERMISSION);
        }
        else
        {
            launchImagePicker(false);
        }
    }

    /**
     * Does nothing without a local photo. Task id 1 is the id onTaskFinished checks.
     */
    private void submitUpload()
    {
        Uri uri = this.photoUri;
        if (uri == null) return;

        // inform host
        getContentHost().showLoading();

        // start task
        NovoTask task = ProductManager.uploadProductImage(
            this.productId, uri);
        getTaskManager().startTask(task, 1);
    }

    //----------------------------------------------------------------------------------------------
    // ApplicationPage Overrides
    @Override
    protected void configureToolbar(ToolbarConfig toolbar)
    {
        toolbar.setTitle(R.string.title_prod_image);
        toolbar.setMenu(R.menu.product_image);
    }

    /**
     * Leaving this page, either back to home or by dismissing it, deletes an unsent camera file.
     * Any other mode leaves it. Navigation always continues.
     */
    @Override
    public void runCommand(NavigationRequest request)
    {
        // figure out what is going on
        switch (request.getMode())
        {
            case DismissToHome:
                deletePhotoIfFromCamera();
                break;
            case DismissCurrent:
                deletePhotoIfFromCamera();
                break;
        }

        // always proceed
        request.proceed();
    }

    //----------------------------------------------------------------------------------------------
    // Public Methods
    public void setProductInfo(String productId, String imageUrl)
    {
        this.productId = productId;
        this.imageUrl = imageUrl;
    }

    //----------------------------------------------------------------------------------------------
    // Lifecycle
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // set callbacks and refresh image preview
        getTaskManager().initManagerCallbacks(this);
        refreshImagePreview();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The request code is not checked; the picker launched with code 0 is the only activity
        // this page starts for a result.
        if (resultCode == Activity.RESULT_OK)
        {
            Uri uri = null;
            if (data != null) uri = data.getData();
            setImageUri(uri);
        }
        else
        {
            // A cancelled pick forgets photoUri without deleting any file it points to, so send
            // and share disappear.
            this.photoUri = null;
            setupDefaultToolbar();
        }
    }

    @Override
    public void onClick(View view)
    {
        requestCameraImage();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState)
    {
        View view = inflateViewWithContentHost(inflater, container,
            R.layout.page_prod_image, R.id.content_host);

        // restore state
        if (savedInstanceState != null)
        {
            // Keys mirror those written in onSaveInstanceState.
            this.productId = savedInstanceState.getString("prd_id");
            this.imageUrl = savedInstanceState.getString("img_url");
            String photoUriStr = savedInstanceState.getString("upld_url");
            if (photoUriStr != null)
            {
                this.photoUri = Uri.parse(photoUriStr);
            }
            this.fromCamera = savedInstanceState.getBoolean("from_cam");
            this.wasUploaded = savedInstanceState.getBoolean("was_uploaded");
        }

        // inject and configure
        getPresenter().setListener(this);
        this.uploadButton.setOnClickListener(this);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_share:
                shareImage();
                return true;
            case R.id.menu_send:
                submitUpload();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        MenuItem shareItem = menu.findItem(R.id.menu_share);
        if (shareItem != null)
        {
            // Share needs either a local photo or a loaded remote image uri; send needs a local
            // photo not yet uploaded.
            shareItem.setVisible(this.selectedImageUri != null ||
                this.photoUri != null);
        }

        MenuItem sendItem = menu.findItem(R.id.menu_send);
        if (sendItem != null)
        {
            sendItem.setVisible(this.photoUri != null && !this.wasUploaded);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
        @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
            case CAMERA_PERMISSION:
                // Denial or an empty result array still falls back to the gallery-only picker.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    launchImagePicker(true);
                }
                else
                {
                    launchImagePicker(false);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // save state
        if (this.productId != null)
        {
            outState.putString("prd_id", this.productId);
        }
        if (this.imageUrl != null)
        {
            outState.putString("img_url", this.imageUrl);
        }
        if (this.photoUri != null)
        {
            outState.putString("upld_url", this.photoUri.toString());
        }
        // The booleans are always written; the strings only when set, so restore reads null for
        // absent ones.
        outState.putBoolean("from_cam", this.fromCamera);
        outState.putBoolean("was_uploaded", this.wasUploaded);
    }

    @Override
    public void onTaskFinished(int taskId, NovoTaskResult result)
    {
        if (taskId == 1)
            handleUploadResult(result);
    }

    //----------------------------------------------------------------------------------------------
    // ImageLoadListener Implementation / Overrides
    @Override
    public void onImageLoaded(ImageView imageView, ImageKey imageKey, boolean isSuccess)
    {
        // fetch the uri and refresh the toolbar
        if (isSuccess)
            this.selectedImageUri = getPresenter().getUri(imageKey);
        else
            this.selectedImageUri = null;
        setupDefaultToolbar();
    }
}
