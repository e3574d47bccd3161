/*
 * Turns a font stored as a raw resource, or behind a content Uri, into a read-only memory-mapped
 * ByteBuffer. For a resource, it reserves a uniquely named file in the cache directory, copies the
 * resource stream into it, maps the file and deletes it again. A Uri is opened through the
 * ContentResolver and its descriptor is mapped directly. I/O failures are reported by returning
 * null or false rather than by throwing, and closeQuietly closes streams while ignoring their
 * IOExceptions.
 */
package app.font;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.RestrictTo;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class FontFileUtils {

    /**
     * Accepts null and ignores close errors; both uses in this class are in finally blocks, where
     * the result is already decided.
     */
    public static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    @RequiresApi
    @Nullable
    public static ByteBuffer createFromResource(Context context, Resources res, int id) {

        // Null when none of the 100 candidate names could be created.
        final File tmpFile = createTempFile(context);
        if (tmpFile == null) {
            return null;
        }

        try {
            if (!writeResourceToFile(tmpFile, res, id)) {
                return null;
            }
            // The buffer from mapFile stays valid after its channel is closed, so the finally
            // below can delete the file.
            return mapFile(tmpFile);
        } finally {

            // Attempted on every path, including a failed copy, so that the temp file does not
            // stay in the cache.
            tmpFile.delete();
        }
    }

    public static boolean writeResourceToFile(File file, Resources res, int id) {

        InputStream is = null;
        try {
            is = res.openRawResource(id);
            // Because the open is inside the try, closeQuietly still runs; if the open throws, is
            // stays null and closeQuietly skips it.
            return copyStreamToFile(file, is);
        } finally {
            closeQuietly(is);
        }
    }

    public static boolean copyStreamToFile(File outFile, InputStream in) {
        // Disk writes are allowed on this thread only for the copy, and the finally restores the
        // caller's policy even when the copy fails.
        StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskWrites();
        FileOutputStream out = null;
        try {
            // Passing false truncates any existing content of outFile.
            out = new FileOutputStream(outFile, false);
            byte[] buffer = new byte[1024];
            int readLen;
            // Copies up to 1024 bytes at a time until read returns -1 at end of stream; readLen
            // limits each write to the bytes actually read.
            while ((readLen = in.read(buffer)) != -1) {
                out.write(buffer, 0, readLen);
            }
            return true;
        } catch (IOException e) {
            new StringBuilder().append("Error copying resource contents to temp file: ")
                            .append(e.getMessage());
            return false;
        } finally {
            closeQuietly(out);
            StrictMode.setThreadPolicy(old);
        }
    }

    @Nullable
    public static File createTempFile(Context context) {
        // The process and thread ids keep concurrent callers apart, and the counter then tries the
        // suffixes 0 through 99 under this prefix.
        String prefix = ".font" + Process.myPid() + "-" + Process.myTid() + "-";

        int maxTries = 100;
        for (int i = 0; i < maxTries; ++i) {
            File file = new File(context.getCacheDir(), prefix + i);
            try {

                // createNewFile atomically creates the file only if the name is free, so a true
                // result means this call owns the file.
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException e) {

                // An I/O error on one name moves on to the next index.
                continue;
            }
        }
        return null;
    }

    @RequiresApi
    @Nullable
    public static ByteBuffer createFromUri(Context context, CancellationSignal cancellationSignal,
                                    Uri uri) {

        ContentResolver resolver = context.getContentResolver();
        // try-with-resources closes the descriptor and the stream after mapping, and the returned
        // buffer does not depend on them; a failed open ends in the IOException branch and returns
        // null.
        try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r", cancellationSignal)) {
            if (pfd == null) {
                return null;
            }
            try (FileInputStream fis = new FileInputStream(pfd.getFileDescriptor())) {
                FileChannel channel = fis.getChannel();
                final long size = channel.size();
                // Maps the whole content, from offset 0 to its size at this moment.
                return channel.map(FileChannel.MapMode.READ_ONLY, 0, size);
            }
        } catch (IOException e) {
            return null;
        }
    }

    @RequiresApi
    @Nullable
    private static ByteBuffer mapFile(File file) {
        try (FileInputStream fis = new FileInputStream(file)) {
            FileChannel channel = fis.getChannel();
            final long size = channel.size();
            return channel.map(FileChannel.MapMode.READ_ONLY, 0, size);
        } catch (IOException e) {
            return null;
        }
    }
}
