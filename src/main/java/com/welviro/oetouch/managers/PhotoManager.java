/*
 * Keeps a local record of captured photos in the Photos content provider table, whose rows carry
 * an image uri, a taken time, a description and a sent time. createPhotoUri picks a new image
 * location in a public Pictures album for the caller to fill. addPhoto then inserts a row pointing
 * at that location, and the update tasks later change the row's description or sent time. Writes
 * run as NovoAsyncTask work with a Context, while the loaders read the same table with the shared
 * PhotoColumns projection.
 */
package com.welviro.oetouch.managers;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;

import com.welviro.oetouch.provider.ProviderContract.Photos;
import com.welviro.sdk.tasks.NovoAsyncTask;
import com.welviro.sdk.tasks.NovoTask;
import com.welviro.sdk.util.CollectionUtils;
import com.inlinelectric.oetouch.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PhotoManager {

    /**
     * Applies the given values to the row whose _id matches; columns not present in values keep
     * their contents.
     */
    private static class UpdatePhotoTask extends NovoAsyncTask<Void> {
        private long photoId;
        private ContentValues values;

        public UpdatePhotoTask(long photoId, ContentValues values) {
            this.photoId = photoId;
            this.values = values;
        }

        @Override
        protected Void computeInBackground(Context context) throws Exception {
            ContentResolver resolver = context.getContentResolver();
            resolver.update(Photos.contentUri, values, "_id = ?", new String[] { Long.toString(photoId) });
            return null;
        }

    }

    private static class DeletePhotosTask extends NovoAsyncTask<Void> {
        private List<Long> photoIds;

        public DeletePhotosTask(List<Long> photoIds) {
            this.photoIds = photoIds;
        }

        @Override
        protected Void computeInBackground(Context context) throws Exception {

            if (!CollectionUtils.hasItems(photoIds)) {
                return null;
            }

            ContentResolver resolver = context.getContentResolver();

            // Each id gets its own query and delete, so a list of n ids costs n queries and n
            // deletes.
            for (Long id : photoIds) {
                deleteById(id, resolver);
            }

            return null;
        }

        /**
         * Reads the row first so its image can be removed while the row that refers to it still
         * exists; if no row matches, the delete below affects nothing.
         */
        private void deleteById(long photoId, ContentResolver resolver) throws Exception {
            String[] args = new String[] { Long.toString(photoId) };
            Uri contentUri = Photos.contentUri;
            Cursor c = resolver.query(contentUri, PhotoColumns.projection, "_id = ?", args, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    // column 1 of the projection is the image uri
                    Uri imageUri = Uri.parse(c.getString(1));
                    deleteUri(imageUri, resolver);
                }
                c.close();
            }

            resolver.delete(contentUri, "_id = ?", args);
        }

    }

    private static class AddPhotoTask extends NovoAsyncTask<Long> {
        private Uri uri;
        private Date takenTime;

        public AddPhotoTask(Uri uri) {
            this.uri = uri;
            // The taken time is fixed when the task is built, not when it later runs.
            takenTime = new Date();
        }

        @Override
        protected Long computeInBackground(Context context) throws Exception {

            ContentResolver resolver = context.getContentResolver();

            ContentValues values = new ContentValues();
            values.put("uri", uri.toString());
            values.put("taken_time", takenTime.getTime());

            Uri resultUri = resolver.insert(Photos.contentUri, values);
            // The provider returns the new row's URI, from which the id is read; a null URI yields
            // -1 instead.
            return resultUri != null ? Photos.getIdFromUri(resultUri) : Long.valueOf(-1);

        }

    }

    public static NovoTask addPhoto(Uri imageUri) {
        return new AddPhotoTask(imageUri);
    }

    public static NovoTask deletePhotos(List<Long> photoIds) {
        return new DeletePhotosTask(photoIds);
    }

    @SuppressLint("SimpleDateFormat")
    public static Uri createPhotoUri(Context context) {

        String albumName = context.getResources().getString(R.string.photos_album_name);

        File dir = null;
        // Without mounted external storage, dir stays null and the method returns null, so callers
        // must handle a null URI.
        boolean mediaMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (mediaMounted) {
            File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir = new File(pictures, albumName);
            if (!dir.exists()) {
                // A directory that cannot be created also leads to a null result.
                if (!dir.mkdirs()) {
                    dir = null;
                }
            }
        }

        Uri photoUri = null;
        if (dir != null) {
            // The name has one-second resolution, so two calls within the same second produce the
            // same file name.
            String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "IMG_" + timestamp + ".jpg";
            File image = new File(dir, imageFileName);

            // Up to API level 15 a plain file URI is returned; later levels get a content URI from
            // the FileProvider registered under this authority.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                photoUri = Uri.fromFile(image);
            }
            else {
                photoUri = FileProvider.getUriForFile(context, "com.inlinelectric.oetouch.provider.fileProvider", image);
            }

        }

        return photoUri;

    }

    public static Loader<Cursor> loadPhoto(Context context, long photoId) {
        return new CursorLoader(context,
                Photos.contentUri,
                PhotoColumns.projection,
                "_id = ?",
                new String[] { Long.toString(photoId) },
                null);
    }

    /**
     * Returns every row, newest taken_time first.
     */
    public static Loader<Cursor> loadPhotos(Context context) {
        return new CursorLoader(context,
                Photos.contentUri,
                PhotoColumns.projection,
                null,
                null,
                "taken_time DESC");
    }

    public static NovoTask updateDescription(long photoId, String description) {
        ContentValues values = new ContentValues();
        values.put("description", description);
        return new UpdatePhotoTask(photoId, values);
    }

    public static NovoTask updateSentTime(long photoId, Date date) {
        ContentValues values = new ContentValues();
        // Stored as milliseconds since the epoch, the same unit as taken_time.
        values.put("sent_time", date.getTime());
        return new UpdatePhotoTask(photoId, values);
    }

    public static interface PhotoColumns {

        /**
         * Order matters: deleteById reads index 1 as the image uri, so inserting or moving a
         * column here shifts that index.
         */
        static final String[] projection = new String[] {
                "_id",
                "uri",
                "description",
                "taken_time",
                "sent_time",
        };

    }

    /**
     * Content URIs, such as those from the FileProvider, are deleted through the resolver; any
     * other scheme is treated as a file path and removed only if the file exists, with the delete
     * result ignored.
     */
    private static void deleteUri(Uri uri, ContentResolver resolver) {
        if ("content".equals(uri.getScheme())) {
            resolver.delete(uri, null, null);
        }
        else {
            File file = new File(uri.getPath());
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public static void deletePhotoUri(Uri imageUri, Context context) {
        deleteUri(imageUri, context.getContentResolver());
    }

}
