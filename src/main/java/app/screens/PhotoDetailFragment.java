/*
 * Shows one stored photo with its taken time and an editable description, and emails it. photoId
 * is set through setPhotoId and kept across recreation; it selects the row that loader 0 reads,
 * and onLoadFinished fills the title, thumbnail and description and records the file path. The
 * send-email menu first saves the description as task 2; when that succeeds, sendEmail attaches
 * the photo to an email intent, and the return from that activity records the sent time as task 1.
 * Both task results arrive through onTaskFinished, whose callbacks onActivityCreated registers.
 */
package app.screens;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welviro.oetouch.managers.PhotoManager;
import com.welviro.oetouch.managers.UserSessionManager;
import com.welviro.oetouch.model.User;
import com.welviro.oetouch.ui.ApplicationPage;
import com.welviro.sdk.rest.NovoLoader;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

import intents.IntentFactory;
import app.navigation.NavigationRequest;
import toolbar.ToolbarConfig;
import app.util.AllCapsFilter;
import app.util.NumberFormats;
import app.util.ShippingNoteBuilder;

import java.io.File;
import java.util.Date;

public class PhotoDetailFragment extends ApplicationPage implements LoaderManager.LoaderCallbacks<Cursor>, TaskManager.TaskManagerCallbacks {

    @UIOutlet(R.id.title_view)
    private TextView titleView;

    @UIOutlet(R.id.photo_thumb_view)
    private ImageView thumbView;

    @UIOutlet(R.id.photo_desc_input)
    private EditText descInput;

    /**
     * -1 means no photo: the loader is not started, and onCreateLoader returns an empty cursor
     * loader instead.
     */
    private long photoId = -1;
    /**
     * Set by onLoadFinished; sendEmail returns without action while it is null or empty.
     */
    private String photoPath;

    /**
     * Emailing starts only after the description save succeeds; a failure shows the error and
     * sends nothing.
     */
    private void onSaveResult(NovoTaskResult result) {

        if (result.failed()) {
            OptionDialog.showErrorMessage(getFragmentManager(), -1, result.getError());
        } else {
            sendEmail();
        }
    }


    private void onMarkSentResult(NovoTaskResult result) {

        if (result.failed()) {
            OptionDialog.showErrorMessage(getFragmentManager(), -1, result.getError());
        }
    }

    /**
     * Needs a loaded path and a non-null session user, and returns without action when either is
     * missing.
     */
    private void sendEmail() {

        if (StringUtils.isNullOrEmpty(photoPath)) {
            return;
        }

        User user = UserSessionManager.getUser();

        if (user == null) {
            return;
        }

        Context ctx = getContext();

        Uri photoUri;

        // Plain file paths are shared through the FileProvider where it is available.
        if (!photoPath.startsWith("content://com.inlinelectric.oetouch.provider.fileProvider") && Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

            // Wraps the file in a content URI through the support FileProvider. A failure, such as
            // a path outside the provider's configured roots, shows the permission message and
            // stops.
            try {
                photoUri = FileProvider.getUriForFile(ctx, "com.inlinelectric.oetouch.provider.fileProvider", new File(photoPath));

            } catch (Throwable error) {
                String errMsg = "This app does not have permission to email this photo.  Please retake the photo and try again.";
                OptionDialog.showErrorMessage(getFragmentManager(), -1, errMsg);
                return;
            }
        } else {
            // Paths that are already content URIs of this provider, and any path on API 15 or
            // lower, are parsed as given.
            photoUri = Uri.parse(photoPath);
        }

        Resources r = getResources();
        String subject = r.getString(R.string.send_photo_subject);

        // The body uses the current text of the description input.
        String body = ShippingNoteBuilder.buildContactText(user, descInput.getText());

        String toAddress = user.getFeedbackEmail();

        Intent intent = IntentFactory.createEmailIntentWithAttachment(toAddress, subject, body, photoUri);
        // Request code 0 routes the return to onActivityResult, which marks the photo sent.
        startActivityForResult(intent, 0);
    }


    /**
     * Records the current time as the sent time under task id 1; the toast appears at once, before
     * the task reports back.
     */
    private void markPhotoSent() {

        NovoTask task = PhotoManager.updateSentTime(photoId, new Date());
        getTaskManager().startTask(task, 1);

        showToastResource(R.string.toast_photo_sent);
    }

    /**
     * Task id 2 routes the result to onSaveResult.
     */
    private void savePhotoDetails() {

        String photoDesc = descInput.getText().toString();
        NovoTask task = PhotoManager.updateDescription(photoId, photoDesc);

        getTaskManager().startTask(task, 2);
    }


    @Override
    protected void configureToolbar(ToolbarConfig toolbarConfig) {

        toolbarConfig.setTitle(R.string.title_photo_details);
        toolbarConfig.setMenu(R.menu.photo_details);
    }

    /**
     * On navigation, the current description is saved through the request's own task runner
     * instead of this page's task manager.
     */
    @Override
    public void runCommand(NavigationRequest request) {

        String desc = descInput.getText().toString();
        NovoTask task = PhotoManager.updateDescription(photoId, desc);

        request.runTask(task, false);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor photo) {

        String takenStr = null;
        Date taken = null;
        photoPath = null;
        String desc = null;

        // Columns are read by index: 1 is the path, 2 the description and 3 the taken time in
        // milliseconds; an empty cursor leaves all three null.
        if (photo.moveToFirst()) {
            photoPath = photo.getString(1);
            desc = photo.getString(2);
            taken = new Date(photo.getLong(3));
        }

        Resources r = getResources();
        takenStr = r.getString(R.string.msg_taken_time, NumberFormats.formatDate(taken));

        titleView.setText(takenStr);
        getPresenter().display(photoPath, thumbView);
        descInput.setText(desc);
    }


    public void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Loader<Cursor> loader = null;

        // Without a photo id an empty cursor loader is returned, so this method never returns
        // null.
        if (photoId >= 0) {
            loader = PhotoManager.loadPhoto(getActivity(), photoId);
        } else {
            loader = NovoLoader.emptyCursorLoader(getContext());
        }

        return loader;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The loader starts only for a valid id, while the task callbacks are always registered so
        // that onTaskFinished receives the results for ids 1 and 2.
        if (photoId >= 0) {
            getLoaderManager().initLoader(0, null, this);
        }

        getTaskManager().initManagerCallbacks(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return with request code 0, whatever its resultCode, marks the photo sent.
        switch (requestCode) {
            case 0:
                markPhotoSent();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // The -1 default keeps the no-photo state when the key is absent.
            photoId = savedInstanceState.getLong("photo_id", -1);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflateView(inflater, container, R.layout.page_photo_details);

        Context ctx = getActivity();
        // The 128 dp thumbnail size is converted to pixels for the image presenter.
        int thumbSize = UIUtils.dpToPixels(128, ctx);

        getPresenter().setDefaultSize(thumbSize);

        AllCapsFilter.applyAllCaps(getContext(), descInput);

        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        if (itemId != R.id.menu_send_email) {
            return super.onOptionsItemSelected(item);
        }


        // Sending starts with the save, and the email follows in onSaveResult.
        savePhotoDetails();
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong("photo_id", photoId);
    }

    @Override
    public void onTaskFinished(int taskId, NovoTaskResult result) {

        switch (taskId) {
            case 1:
                onMarkSentResult(result);
                break;

            case 2:
                onSaveResult(result);
                break;

            default:
                break;
        }
    }

    /**
     * Clears the views so that nothing from the released cursor stays on screen.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

        titleView.setText(null);
        thumbView.setImageDrawable(null);
        descInput.setText(null);
    }
}
