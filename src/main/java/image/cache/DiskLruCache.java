package image.cache;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * A size-bounded cache of files on disk. Each entry has a key and a fixed number of values, each
 * value a file named "key.index" in the cache directory. An edit writes "key.index.tmp" files and
 * renames them over the values on commit, so readers never see a half-written value. When the
 * values grow past the maximum size, the least recently used entries are deleted; the order
 * survives a restart through the files' modification times.
 */
public final class DiskLruCache {
    private static final String VERSION_FILE = "journal";
    private static final String DIRTY_SUFFIX = ".tmp";

    private final File directory;
    private final int valueCount;
    private final long maxSize;
    private long size;
    private boolean closed;
    private final LinkedHashMap<String, Entry> entries = new LinkedHashMap<String, Entry>(0, 0.75f, true);

    private DiskLruCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    /**
     * Opens the cache in {@code directory}, creating it if needed. A cache written by another
     * app version or with another value count is emptied first.
     */
    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (maxSize <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize and valueCount must be positive");
        }
        File versionFile = new File(directory, VERSION_FILE);
        String version = appVersion + " " + valueCount;
        if (versionFile.exists() && !version.equals(readVersion(versionFile))) {
            deleteContents(directory);
        }
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        PrintWriter writer = new PrintWriter(versionFile, "UTF-8");
        writer.println(version);
        writer.close();

        DiskLruCache cache = new DiskLruCache(directory, valueCount, maxSize);
        cache.readEntries();
        cache.trimToSize();
        return cache;
    }

    private static String readVersion(File versionFile) throws IOException {
        Scanner scanner = new Scanner(versionFile, "UTF-8");
        try {
            return scanner.hasNextLine() ? scanner.nextLine() : "";
        } finally {
            scanner.close();
        }
    }

    /** Rebuilds the entries from the value files, oldest first; unfinished edits are dropped. */
    private void readEntries() throws IOException {
        File[] files = directory.listFiles();
        if (files == null) {
            throw new IOException("cannot list " + directory);
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            String name = file.getName();
            if (name.endsWith(DIRTY_SUFFIX)) {
                deleteIfExists(file);
                continue;
            }
            int dot = name.lastIndexOf('.');
            if (dot <= 0 || name.equals(VERSION_FILE)) {
                continue;
            }
            String key = name.substring(0, dot);
            if (!entries.containsKey(key)) {
                entries.put(key, new Entry(key));
            }
        }
        for (Iterator<Entry> i = entries.values().iterator(); i.hasNext(); ) {
            Entry entry = i.next();
            boolean complete = true;
            for (int v = 0; v < valueCount; v++) {
                complete &= entry.getCleanFile(v).isFile();
            }
            if (complete) {
                entry.readable = true;
                for (int v = 0; v < valueCount; v++) {
                    entry.lengths[v] = entry.getCleanFile(v).length();
                    size += entry.lengths[v];
                }
            } else {
                for (int v = 0; v < valueCount; v++) {
                    deleteIfExists(entry.getCleanFile(v));
                }
                i.remove();
            }
        }
    }

    /**
     * Returns a snapshot of the entry named {@code key}, or null if it does not exist or is not
     * readable yet. A hit makes the entry the most recently used.
     */
    public synchronized Snapshot get(String key) throws IOException {
        checkNotClosed();
        Entry entry = entries.get(key);
        if (entry == null || !entry.readable) {
            return null;
        }
        File[] files = new File[valueCount];
        long now = System.currentTimeMillis();
        for (int v = 0; v < valueCount; v++) {
            files[v] = entry.getCleanFile(v);
            if (!files[v].isFile()) {
                return null;
            }
            files[v].setLastModified(now);
        }
        return new Snapshot(files);
    }

    /**
     * Returns an editor for the entry named {@code key}, or null if another edit of it is in
     * progress.
     */
    public synchronized Editor edit(String key) throws IOException {
        checkNotClosed();
        Entry entry = entries.get(key);
        if (entry == null) {
            entry = new Entry(key);
            entries.put(key, entry);
        } else if (entry.currentEditor != null) {
            return null;
        }
        Editor editor = new Editor(entry);
        entry.currentEditor = editor;
        return editor;
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    /** Deletes least recently used entries until the cache fits its maximum size. */
    public synchronized void flush() throws IOException {
        checkNotClosed();
        trimToSize();
    }

    /** Closes the cache; edits still in progress are aborted. */
    public synchronized void close() throws IOException {
        if (closed) {
            return;
        }
        for (Entry entry : new ArrayList<Entry>(entries.values())) {
            if (entry.currentEditor != null) {
                entry.currentEditor.abort();
            }
        }
        trimToSize();
        closed = true;
    }

    /** Closes the cache and deletes everything in its directory. */
    public void delete() throws IOException {
        close();
        deleteContents(directory);
    }

    /** Deletes the contents of {@code dir}, recursively. */
    public static void deleteContents(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException("not a readable directory: " + dir);
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            if (!file.delete()) {
                throw new IOException("failed to delete file: " + file);
            }
        }
    }

    private void trimToSize() throws IOException {
        Iterator<Map.Entry<String, Entry>> i = entries.entrySet().iterator();
        List<Entry> evicted = new ArrayList<Entry>();
        long remaining = size;
        while (remaining > maxSize && i.hasNext()) {
            Entry entry = i.next().getValue();
            if (entry.currentEditor != null || !entry.readable) {
                continue;
            }
            for (int v = 0; v < valueCount; v++) {
                remaining -= entry.lengths[v];
            }
            evicted.add(entry);
        }
        for (Entry entry : evicted) {
            remove(entry);
        }
    }

    private void remove(Entry entry) throws IOException {
        for (int v = 0; v < valueCount; v++) {
            deleteIfExists(entry.getCleanFile(v));
            size -= entry.lengths[v];
            entry.lengths[v] = 0;
        }
        entries.remove(entry.key);
    }

    private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
        Entry entry = editor.entry;
        if (entry.currentEditor != editor) {
            throw new IllegalStateException("edit already finished");
        }
        entry.currentEditor = null;
        if (success && !entry.readable) {
            for (int v = 0; v < valueCount; v++) {
                if (!entry.getDirtyFile(v).exists()) {
                    success = false;
                }
            }
        }
        for (int v = 0; v < valueCount; v++) {
            File dirty = entry.getDirtyFile(v);
            if (success && dirty.exists()) {
                File clean = entry.getCleanFile(v);
                deleteIfExists(clean);
                if (!dirty.renameTo(clean)) {
                    throw new IOException("failed to rename " + dirty);
                }
                size += clean.length() - entry.lengths[v];
                entry.lengths[v] = clean.length();
            } else {
                deleteIfExists(dirty);
            }
        }
        if (success) {
            entry.readable = true;
        } else if (!entry.readable) {
            entries.remove(entry.key);
        }
        if (size > maxSize && !closed) {
            trimToSize();
        }
    }

    private void checkNotClosed() {
        if (closed) {
            throw new IllegalStateException("cache is closed");
        }
    }

    private static void deleteIfExists(File file) throws IOException {
        if (file.exists() && !file.delete()) {
            throw new IOException("failed to delete " + file);
        }
    }

    /** The values of an entry as they were when it was read. */
    public final class Snapshot {
        private final File[] files;

        private Snapshot(File[] files) {
            this.files = files;
        }

        /** The app's FileProvider URI of the entry's first value, which other apps may be granted. */
        public Uri getUri(Context context) {
            return FileProvider.getUriForFile(context, "com.inlinelectric.oetouch.provider.fileProvider", files[0]);
        }
    }

    /** Edits the values of an entry; finish with {@link #commit}, {@link #abort} or {@link #close}. */
    public final class Editor {
        private final Entry entry;
        private boolean done;

        private Editor(Entry entry) {
            this.entry = entry;
        }

        /** Returns a stream of the last committed value at {@code index}, or null if none. */
        public InputStream newInputStream(int index) throws IOException {
            synchronized (DiskLruCache.this) {
                if (!entry.readable) {
                    return null;
                }
                try {
                    return new FileInputStream(entry.getCleanFile(index));
                } catch (FileNotFoundException e) {
                    return null;
                }
            }
        }

        /** Returns a stream that writes the new value at {@code index}; it takes effect on commit. */
        public OutputStream newOutputStream(int index) throws IOException {
            synchronized (DiskLruCache.this) {
                if (done) {
                    throw new IllegalStateException("edit already finished");
                }
                return new FileOutputStream(entry.getDirtyFile(index));
            }
        }

        /** Publishes the written values; a new entry needs a value at every index. */
        public void commit() throws IOException {
            done = true;
            completeEdit(this, true);
        }

        /** Drops the written values; the last committed ones stay readable. */
        public void abort() throws IOException {
            done = true;
            completeEdit(this, false);
        }

        /** Ends the edit: unless it was committed, like {@link #abort}. */
        public void close() throws IOException {
            if (!done) {
                abort();
            }
        }
    }

    private final class Entry {
        private final String key;
        private final long[] lengths = new long[valueCount];
        private boolean readable;
        private Editor currentEditor;

        private Entry(String key) {
            this.key = key;
        }

        File getCleanFile(int index) {
            return new File(directory, key + "." + index);
        }

        File getDirtyFile(int index) {
            return new File(directory, key + "." + index + DIRTY_SUFFIX);
        }
    }
}
