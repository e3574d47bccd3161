/*
 * Singleton that turns an ImageKey and an ImageView into a displayed bitmap. load() first asks the
 * cache for a ready bitmap; otherwise it puts a LoadingDrawable on the view and runs one LoadTask
 * per URL on a two-thread pool, and later requests for the same URL join that task through
 * pendingTasks. The task decodes file or content URIs directly, or downloads through ImageCache,
 * using memory when the disk cache is not open. It decodes a bitmap for each target and, on the
 * main thread, sets it only on views still showing that task's drawable. Disk-cache open, flush
 * and close run as CacheTasks.
 */
package image.cache;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.welviro.sdk.util.StringUtils;

import app.util.LogTags;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class ImageLoader {
    private static final String TAG = LogTags.makeLogTag("ImageLoader");
    /**
     * Guards pendingTasks and every addTarget call, so a target is added only while its task is
     * still in the map.
     */
    private final Object lock = new Object();
    private ImageCache diskCache;
    private ContentResolver contentResolver;
    private static ImageLoader instance;
    /**
     * Static, so the two worker threads outlive shutdown() and are shared by every instance
     * getInstance creates.
     */
    private static final ExecutorService threadPool = Executors.newFixedThreadPool(2);
    private Resources resources;
    /**
     * Maps a URL to the LoadTask still accepting targets for it; a task leaves the map before it
     * decodes, so later requests start a fresh task.
     */
    private Map<String, LoadTask> pendingTasks = new HashMap<String, LoadTask>();

    private ImageLoader(Context context) {
        diskCache = new ImageCache(context);
        resources = context.getResources();
        contentResolver = context.getContentResolver();
        // execute() uses AsyncTask's serial executor, so any flush or close CacheTask queued later
        // runs after this open.
        new CacheTask().execute(1);
    }

    /**
     * Commits only after a full copy. A failed download or any exception aborts the edit, so the
     * key is not left with a half-written entry, and a null editor means nothing is written.
     */
    private void cacheFromSource(String url, ImageCache.KeyHandle key) {
        DiskLruCache.Editor cacheEditor = null;
        try {
            cacheEditor = key.openEditor();
            if (cacheEditor != null) {
                OutputStream outputStream = cacheEditor.newOutputStream(0);
                if (downloadTo(url, outputStream))
                    cacheEditor.commit();
                else
                    cacheEditor.abort();
            }
        } catch (Exception e) {
            if (cacheEditor != null) {
                try {
                    cacheEditor.abort();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private byte[] downloadBytes(String url) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(4098);
        return downloadTo(url, baos) ? baos.toByteArray() : null;
    }

    private boolean downloadTo(String url, OutputStream outputStream) {
        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        try {
            // android.resource and content URIs are read through the ContentResolver; any other
            // string is opened as a URL, with redirects followed.
            if (url.startsWith("android.resource") || url.startsWith("content")) {
                in = new BufferedInputStream(contentResolver.openInputStream(Uri.parse(url)));
            } else {
                urlConnection = openFollowingRedirects(url);
                in = new BufferedInputStream(urlConnection.getInputStream(), 4098);
            }
            out = new BufferedOutputStream(outputStream, 4098);
            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            return true;
        } catch (final IOException e) {
            return false;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            try {
                if (out != null) {
                    // Closing the buffered wrapper also closes the caller's stream, so a cache
                    // editor's output is closed before commit or abort.
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (final IOException e) {
            }
        }
    }

    // Runs the disk cache operation selected by the mode argument
    private class CacheTask extends AsyncTask<Object, Void, Void> {
        @Override
        protected Void doInBackground(Object... objects) {
            try {
                // Mode 0 clears, 1 opens, 2 flushes and 3 closes the disk cache; any other value
                // does nothing, and exceptions are dropped.
                int mode = (Integer) objects[0];
                switch (mode) {
                    case 0:
                        diskCache.clearCache();
                        break;
                    case 1:
                        diskCache.initDiskCache();
                        break;
                    case 2:
                        diskCache.flush();
                        break;
                    case 3:
                        diskCache.close();
                        break;
                }
            } catch (Exception ignored) {
            }
            return null;
        }
    }

    /**
     * Placeholder that marks a view as belonging to a running LoadTask; the task is held weakly,
     * so the drawable does not keep it alive.
     */
    private static class LoadingDrawable extends BitmapDrawable {
        private final WeakReference<LoadTask> taskRef;

        public LoadingDrawable(Resources resources, Bitmap bitmap, LoadTask task) {
            super(resources, bitmap);
            taskRef = new WeakReference<LoadTask>(task);
        }

        public LoadTask getTask() {
            return taskRef.get();
        }
    }

    private LoadTask taskFor(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof LoadingDrawable)
                return ((LoadingDrawable) drawable).getTask();
        }
        return null;
    }

    /**
     * One request waiting on a LoadTask: the key to decode with, a weak view reference so pending
     * work does not hold the view, and the bitmap filled in on the worker thread.
     */
    private static class ImageTarget {
        public final ImageKey request;
        public final WeakReference<ImageView> viewRef;
        public Bitmap bitmap;

        public ImageTarget(ImageKey request, ImageView view) {
            this.request = request;
            this.viewRef = new WeakReference<ImageView>(view);
        }
    }

    private class LoadTask extends AsyncTask<ContentResolver, Void, Void> {
        private String url;
        private List<ImageTarget> pending;

        public LoadTask(String url) {
            this.url = url;
            this.pending = new ArrayList<ImageTarget>();
        }

        /**
         * Returns the view only if it still shows this task's placeholder; for example, a recycled
         * list row given a new URL now points to another task, so this result is dropped for that
         * row.
         */
        private ImageView viewFor(ImageTarget target) {
            ImageView imageView = target.viewRef.get();
            return this == taskFor(imageView) ? imageView : null;
        }

        public void addTarget(ImageTarget target) {
            pending.add(target);
        }

        @Override
        protected Void doInBackground(ContentResolver... contentResolvers) {
            final ContentResolver contentResolver = contentResolvers[0];
            try {
                // For file or content URIs the task leaves pendingTasks before it decodes, so the
                // list is not changed while it is read, and nothing goes to addBitmap.
                if (ImageDecoder.isFileOrContentUri(url)) {
                    synchronized (lock) {
                        pendingTasks.remove(url);
                    }
                    final ImageDecoder decoder = ImageDecoder.fromUri(url, contentResolver);
                    for (ImageTarget target : pending)
                        target.bitmap = decoder.decode(target.request);
                } else {
                    final ImageCache.KeyHandle key = diskCache.forKey(url);
                    if (diskCache.isDiskCacheOpen()) {
                        if (!key.exists() && !isCancelled())
                            cacheFromSource(url, key);
                        ImageDecoder decoder = ImageDecoder.fromSource(key);
                        // A cached file that does not decode is fetched once more over it; if
                        // the second copy is also bad, every decode just returns whatever the
                        // decoder gives.
                        if (!isCancelled() && !decoder.hasValidBounds()) {
                            decoder.reset();
                            cacheFromSource(url, key);
                        }
                        // Removal comes after the download, so requests arriving during it join
                        // this task, but before the decode loop, so pending is not changed while
                        // it is read.
                        synchronized (lock) {
                            pendingTasks.remove(url);
                        }
                        if (!isCancelled())
                            for (ImageTarget target : pending)
                                target.bitmap = decoder.decode(target.request);
                    } else {
                        // If the disk cache is not open, the image is fetched into memory instead;
                        // a null result leaves every target's bitmap null.
                        final byte[] bytes = !isCancelled() ? downloadBytes(url) : null;
                        synchronized (lock) {
                            pendingTasks.remove(url);
                        }
                        ImageDecoder decoder = ImageDecoder.fromBytes(bytes);
                        if (bytes != null && !isCancelled())
                            for (ImageTarget target : pending)
                                target.bitmap = decoder.decode(target.request);
                    }
                    for (ImageTarget target : pending)
                        if (target.bitmap != null)
                            diskCache.addBitmap(target.request, target.bitmap);
                }
            } catch (Exception e) {
            } finally {
                // Repeated so that an exception thrown before the normal removal cannot leave the
                // URL mapped to a finished task, which later loads would join and never hear back
                // from.
                synchronized (lock) {
                    pendingTasks.remove(url);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (isCancelled())
                return;
            // A target with a null bitmap still goes through applyBitmap, so failures show the
            // error image and report to the listener.
            for (ImageTarget target : pending) {
                final ImageView imageView = viewFor(target);
                if (imageView != null) {
                    applyBitmap(imageView, target.request, target.bitmap);
                }
            }
        }
    }

    /**
     * Follows 3xx responses by their Location header, using 30-second connect and read timeouts on
     * each hop, and returns the first non-redirect connection still open. Visited URLs are
     * remembered: if A redirects to B and B back to A, the second A throws, as does a redirect
     * without a Location.
     */
    private HttpURLConnection openFollowingRedirects(String url) throws IOException {
        List<String> previousUrls = null;
        HttpURLConnection result = null;
        do {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);
            final int rs = urlConnection.getResponseCode();
            if (rs >= 300 && rs < 400) {
                if (previousUrls == null)
                    previousUrls = new ArrayList<String>();
                previousUrls.add(url);
                url = urlConnection.getHeaderField("Location");
                urlConnection.disconnect();
                if (url == null)
                    throw new IOException("Received an HTTP redirect: (" + rs + ") without a redirect Location");
                if (previousUrls.contains(url))
                    throw new IOException("Cyclic HTTP redirects detected - multiple paths direct to: " + url);
            } else
                result = urlConnection;
        } while (result == null);
        return result;
    }

    /**
     * Runs on the thread calling load(), or on the main thread from onPostExecute. The listener
     * reports success only when a real bitmap was set, even if the error image is shown.
     */
    private void applyBitmap(ImageView imageView, ImageKey imageKey, Bitmap bitmap) {
        if (bitmap == null) {
            // When loading fails, the error bitmap is shown if present; otherwise the view
            // keeps its placeholder.
            if (imageKey.errorBitmap != null) {
                imageView.setImageBitmap(imageKey.errorBitmap);
            }
        } else {
            imageView.setImageBitmap(bitmap);
        }
        WeakReference<ImageLoadListener> listenerRef = imageKey.owner;
        ImageLoadListener listener = listenerRef != null ? listenerRef.get() : null;
        if (listener != null) {
            listener.onImageLoaded(imageView, imageKey, bitmap != null);
        }
    }

    /**
     * The first caller's context supplies the resources and resolver; later calls return that
     * instance whatever context they pass, until shutdown() clears it.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /**
     * Queues the close and drops the singleton; the next getInstance then builds a new loader,
     * whose open is queued after this close.
     */
    public void shutdown() {
        new CacheTask().execute(3);
        synchronized (ImageLoader.class) {
            instance = null;
        }
    }

    public void flushDiskCache() {
        new CacheTask().execute(2);
    }

    public void load(ImageKey imageKey, ImageView imageView) {
        if (imageView == null)
            return;

        // A null or empty key goes straight to the failure path: the error image is shown and the
        // listener gets success false.
        if (StringUtils.isNullOrEmpty(imageKey.key)) {
            applyBitmap(imageView, imageKey, null);
            return;
        }
        ImageCache.KeyHandle key = diskCache.forKey(imageKey.key);
        final Bitmap bitmap = key.getBitmap(imageKey);
        // A bitmap already in the cache is set right away, with no placeholder and no task.
        if (bitmap != null)
            applyBitmap(imageView, imageKey, bitmap);
        else {
            LoadTask task;
            boolean isPending;
            synchronized (lock) {
                task = pendingTasks.get(imageKey.key);
                isPending = task != null;
                if (!isPending)
                    pendingTasks.put(imageKey.key, task = new LoadTask(imageKey.key));
                task.addTarget(new ImageTarget(imageKey, imageView));
            }
            // Set even when joining an existing task, so this view is claimed by that task and any
            // older task's result is dropped for it.
            imageView.setImageDrawable(new LoadingDrawable(resources, imageKey.bitmap, task));
            if (!isPending) {
                task.executeOnExecutor(threadPool, contentResolver);
            }
        }
    }

    public Uri getUri(ImageKey imageKey, Context context) {
        ImageCache.KeyHandle key = diskCache.forKey(imageKey.key);
        return key != null ? key.getUri(context) : null;
    }
}
