/*
 * Lists the photo log through a cursor loader and a CursorAdapter. Checked rows can be deleted,
 * and tapping a row opens its detail page. Taking a photo is a round trip: a storage Uri is made,
 * the camera is started, and the Uri is kept in pendingPhotoUri and in saved state until
 * onActivityResult. A good result starts the add task, whose new row id opens the detail page; a
 * cancelled one deletes the empty file. Task ids: 1 adds the taken photo, 2 deletes the checked
 * ones.
 */
package app.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.MenuRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welviro.oetouch.managers.PhotoManager;
import com.welviro.oetouch.ui.ApplicationPage;
import com.welviro.oetouch.ui.views.CheckableActionListView;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.tasks.NovoTaskResult;
import com.welviro.sdk.tasks.TaskManager;
import com.welviro.sdk.ui.dialogs.OptionDialog;
import com.welviro.sdk.ui.views.ContentHost;
import com.welviro.sdk.util.StringUtils;
import com.welviro.sdk.util.UIOutlet;
import com.welviro.sdk.util.UIUtils;
import com.inlinelectric.oetouch.R;

import app.ui.OutletHolder;
import app.util.NumberFormats;
import intents.IntentFactory;
import toolbar.ToolbarConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The job-site photo log: lists the photos in the photos table, newest first. The camera takes a
 * new photo into the public album; once it is stored the photo opens in PhotoDetailFragment to be
 * described and e-mailed. Checked photos can be deleted with their image files. Task ids: 1 adds
 * the taken photo, 2 deletes the checked ones.
 */
public class PhotosFragment extends ApplicationPage implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, CheckableActionListView.OnCheckableActionListener,
        TaskManager.TaskManagerCallbacks
{
    /**
     * Matched in onActivityResult; other request codes go to the superclass.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;

    @UIOutlet(R.id.list_view)
    private CheckableActionListView listView;

    private PhotoAdapter adapter;
    /**
     * Thumbnail edge of 64 dp in pixels, worked out in onCreateView and used by every bindView.
     */
    private int thumbSize;

    /**
     * Where the camera writes the photo being taken; kept across recreation, since the camera app
     * may outlive this page.
     */
    private Uri pendingPhotoUri;

    private void takePhoto()
    {
        Context ctx = getActivity();
        Uri photoUri = PhotoManager.createPhotoUri(ctx);
        // No storage Uri means no camera is started.
        if (photoUri == null)
        {
            OptionDialog.showErrorMessage(getFragmentManager(), -1, R.string.msg_photo_storage_error);
            return;
        }

        Intent intent = IntentFactory.createImageCaptureIntent(ctx, photoUri);
        if (intent == null)
        {
            OptionDialog.showErrorMessage(getFragmentManager(), -1, R.string.msg_no_camera_app);
            return;
        }

        // Set only once both checks pass, just before the camera starts, so a failed attempt
        // leaves no pending Uri.
        pendingPhotoUri = photoUri;
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    private void openPhoto(long photoId)
    {
        PhotoDetailFragment page = new PhotoDetailFragment();
        page.setPhotoId(photoId);
        getNavigator().pushPageFromCurrent(page);
    }

    private void deleteChecked(List<Integer> positions)
    {
        List<Long> ids = new ArrayList<>();
        // CursorAdapter ids are the cursor's _id values, so positions become photo row ids.
        for (Integer position : positions)
            ids.add(listView.getItemIdAtPosition(position));

        NovoTask task = PhotoManager.deletePhotos(ids);
        // The loader reloads the list; the result only arrives as task 2.
        getTaskManager().startTask(task, 2);
    }

    private void onPhotoAdded(NovoTaskResult result)
    {
        if (result.failed())
        {
            OptionDialog.showErrorMessage(getFragmentManager(), -1, result.getError());
            return;
        }

        Long photoId = result.getValue();
        // A negative id means the provider stored no row.
        if (photoId != null && photoId >= 0)
            openPhoto(photoId);
        else
            OptionDialog.showErrorMessage(getFragmentManager(), -1, R.string.msg_photo_storage_error);
    }

    private void onPhotosDeleted(NovoTaskResult result)
    {
        // Checks are cleared on failure too, since the positions may no longer match the rows.
        listView.clearChoices();
        if (result.failed())
            OptionDialog.showErrorMessage(getFragmentManager(), -1, result.getError());
    }

    @Override
    protected void configureToolbar(ToolbarConfig config)
    {
        config.setTitle(R.string.title_photos);
        config.setMenu(R.menu.photos);
    }

    @Override
    @NonNull
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // Loading shows until onLoadFinished swaps in the cursor.
        getContentHost().showLoading();
        return PhotoManager.loadPhotos(getActivity());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data)
    {
        // The photos loader watches the table, so takes, descriptions and deletes reload it.
        adapter.swapCursor(data);
        getContentHost().showContent();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader)
    {
        // The adapter drops the cursor, which the loader owns and closes, since swapCursor does
        // not close it.
        adapter.swapCursor(null);
    }

    @Override
    public void onTaskFinished(int taskId, NovoTaskResult result)
    {
        switch (taskId)
        {
            case 1:
                onPhotoAdded(result);
                break;

            case 2:
                onPhotosDeleted(result);
                break;
        }
    }

    @Override
    public boolean onCheckableActionClick(@MenuRes int menuItemId, List<Integer> selectedIndexes)
    {
        if (menuItemId == R.id.menu_delete)
        {
            deleteChecked(selectedIndexes);
            return true;
        }
        return false;
    }

    @Override
    public void onCheckableActionsDismissed()
    {
    }

    @Override
    public boolean onPrepareCheckableAction(Menu menu, List<Integer> selectedIndexes)
    {
        // The checked-action menu is never changed.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The row id is the photo id used by the detail page.
        openPhoto(id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.menu_take_photo)
        {
            takePhoto();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode != REQUEST_TAKE_PHOTO)
        {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        Uri photoUri = pendingPhotoUri;
        // Cleared before use, so each taken photo is handled only once. A null value here means no
        // photo was pending, and the result is ignored.
        pendingPhotoUri = null;
        if (photoUri == null)
            return;

        if (resultCode == Activity.RESULT_OK)
        {
            // For example, RESULT_OK adds the photo as task 1, while RESULT_CANCELED goes to the
            // else branch.
            getTaskManager().startTask(PhotoManager.addPhoto(photoUri), 1);
        }
        else
        {
            // Nothing was taken: the empty file the camera was given is removed.
            PhotoManager.deletePhotoUri(photoUri, getActivity());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Loader id 0 is the only loader this page uses.
        getLoaderManager().initLoader(0, null, this);
        getTaskManager().initManagerCallbacks(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null)
        {
            // Same key as written in onSaveInstanceState; it is missing when no photo was pending.
            String uri = savedInstanceState.getString("pending_photo");
            if (!StringUtils.isNullOrEmpty(uri))
                pendingPhotoUri = Uri.parse(uri);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflateViewWithContentHost(inflater, container, R.layout.page_photos, R.id.content_host);

        thumbSize = UIUtils.dpToPixels(64, getActivity());

        adapter = new PhotoAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Long-press checking shows the delete menu, which is handled in onCheckableActionClick.
        listView.configureCheckableActions(R.menu.delete_item_context, this);

        ContentHost contentHost = getContentHost();
        contentHost.setEmptyCaption(R.string.msg_no_photos);
        contentHost.setContentSource(adapter);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (pendingPhotoUri != null)
            outState.putString("pending_photo", pendingPhotoUri.toString());
    }

    /**
     * Stored as the row view's tag by newView, so bindView reuses the looked-up child views.
     */
    private static class PhotoHolder extends OutletHolder
    {
        @UIOutlet(R.id.photo_thumb_view) ImageView thumbView;
        @UIOutlet(R.id.photo_desc_view) TextView descView;
        @UIOutlet(R.id.photo_taken_view) TextView takenView;
        @UIOutlet(R.id.photo_sent_view) TextView sentView;

        PhotoHolder(View view)
        {
            super(view);
        }
    }

    /**
     * Rows of the photos cursor; its columns follow PhotoManager.PhotoColumns.projection.
     */
    private class PhotoAdapter extends CursorAdapter
    {
        PhotoAdapter(Context context)
        {
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent)
        {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_photo, parent, false);
            view.setTag(new PhotoHolder(view));
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor)
        {
            PhotoHolder holder = (PhotoHolder) view.getTag();

            // Columns 1 to 4 hold the image Uri, description, time taken and time sent. The times
            // are epoch milliseconds, as passed to Date.
            String uri = cursor.getString(1);
            String desc = cursor.getString(2);
            long taken = cursor.getLong(3);

            // Loads the image as a square of thumbSize pixels.
            getPresenter().displaySquare(uri, holder.thumbView, thumbSize);

            // A photo without a description shows placeholder text.
            if (StringUtils.isNullOrEmpty(desc))
                holder.descView.setText(R.string.msg_no_photo_desc);
            else
                holder.descView.setText(desc);

            holder.takenView.setText(getString(R.string.msg_taken_time, NumberFormats.formatDate(new Date(taken))));

            // A photo not yet e-mailed has no sent time.
            if (cursor.isNull(4))
            {
                holder.sentView.setVisibility(View.GONE);
            }
            else
            {
                holder.sentView.setVisibility(View.VISIBLE);
                holder.sentView.setText(getString(R.string.msg_sent_time, NumberFormats.formatDate(new Date(cursor.getLong(4)))));
            }
        }
    }
}
