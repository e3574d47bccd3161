/*
 * Keeps decoded bitmaps in a memory LRU cache, keyed by the image key plus its "WxH" size, and
 * keeps encoded entries in a disk cache that is guarded by one lock. The constructor sets up the
 * memory cache and picks the directories. initDiskCache must then run to open the disk cache,
 * because KeyHandle's disk methods block on the lock while diskCacheLoading is true. clearCache,
 * close and flush also hold that lock while they touch the disk cache. A KeyHandle from forKey
 * ties one raw key to both caches.
 */
package image.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import app.util.LogTags;
import android.support.v4.util.LruCache;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * Bitmap cache made of an in-memory LRU cache and a disk cache.
 */
public class ImageCache {
    private static final String TAG = LogTags.makeLogTag("ImageCache");
    private LruCache<String, Bitmap> memoryCache;
    private DiskLruCache diskCache;
    private File diskCacheDir;
    /**
     * When true, {@link Context#getExternalCacheDir()} is used unless the external storage is removable and not
     * mounted; otherwise {@link Context#getCacheDir()} is used.
     */
    private static boolean useExternalStorage = false;
    private static final int DEFAULT_CACHE_SIZE = 1024 * 1024 * 5;

    private File legacyCacheDir;
    private final Object lock = new Object();
    private boolean diskCacheLoading = true;


    /**
     * Disk entries are named by the lowercase hex MD5 of the raw key, which is 32 characters. If
     * MD5 is unavailable, the decimal String.hashCode is used instead, and that value can be
     * negative.
     */
    private String hashKeyForDisk(String key) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }


    /**
     * Concatenates key, width, 'x' and height, so "photo" at 200 by 100 gives "photo200x100";
     * hasVariants depends on this exact layout.
     */
    private String buildKey(ImageKey k){
        StringBuilder b = new StringBuilder(k.key);
        b.append(k.width);
        b.append('x');
        b.append(k.height);
        return b.toString();
    }

    private static String bytesToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF maps a negative byte into 0..255, so -1 becomes "ff". The padding
            // makes 10 become "0a", which keeps every byte at two characters.
            String hex = Integer.toHexString(0xFF & b);
            if (hex.length() == 1) {
                builder.append('0');
            }
            builder.append(hex);
        }
        return builder.toString();
    }

    private void initDirectories(Context c){
        File root;
        if(useExternalStorage){
            boolean isRemovable = Environment.isExternalStorageRemovable();
            boolean isAvail = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            // The internal cache directory is chosen only when the external storage is both
            // removable and not mounted.
            root = isAvail || !isRemovable ? c.getExternalCacheDir() : c.getCacheDir();
        }else{
            root = c.getCacheDir();

        }
        // The old "images" directory is recorded only if it exists, so that initDiskCache can
        // remove it; current entries live under "imagesv2".
        File legacyCacheDir = new File(root, "images");
        if(legacyCacheDir.exists())
            this.legacyCacheDir = legacyCacheDir;

        this.diskCacheDir = new File(root, "imagesv2");
    }
    public ImageCache(Context c){

        ActivityManager mgr = (ActivityManager)c.getSystemService(Context.ACTIVITY_SERVICE);
        int availableMemory = mgr.getMemoryClass();
        final float memoryPercentage = 0.15F;
        // getMemoryClass is in megabytes. For example, 64 gives round(0.15 * 64 * 1048576) =
        // 10066330 bytes.
        int availCache = Math.round(memoryPercentage * availableMemory * 1024 * 1024);
        memoryCache = new LruCache<String, Bitmap>(availCache){
            @Override
            protected int sizeOf(String key, Bitmap bmp){
                // Measuring entries in bytes makes the limit above a byte budget rather than an
                // entry count.
                return bmp.getByteCount();
            }


        };
        initDirectories(c);
    }

    /**
     * Use this if you want to modify the defaults for the Image cache such as whether to use internal or external
     * storage. This method should be called before creating an instance of ImageCache
     */
    public static synchronized void setUseExternalStorage(boolean value) {
         // The flag is read only by initDirectories, which runs in the constructor, so changing it
         // later has no effect on instances that already exist.
         useExternalStorage = value;
    }


    /**
     * Adds a bitmap to the memory cache.
     */
    public void addBitmap(ImageKey key, Bitmap bmp) {
        // Only the memory cache is written here; disk entries are written through
        // KeyHandle.openEditor.
        memoryCache.put(buildKey(key), bmp);
    }

    /**
     * Clears both the memory and disk caches.
     */
    public void clearCache() {
        memoryCache.evictAll();
        // Flagging loading before deleting makes disk readers block until initDiskCache reopens
        // the cache. If the cache was null or closed, nothing is reopened, so the flag is left as
        // it was.
        synchronized (lock){
            if(diskCache != null && !diskCache.isClosed()){
                diskCacheLoading = true;
                try{
                    diskCache.delete();
                }catch(IOException ignored){}
                // Nulling the field first makes the directory check in initDiskCache recreate the
                // directory after delete has removed it.
                diskCache = null;
                initDiskCache();
            }
        }
    }

    /**
     * Closes the disk cache.
     */
    public void close() {
        synchronized (lock){
            if(diskCache != null && !diskCache.isClosed()){
                try{
                    diskCache.close();
                }catch(IOException ignored){}
                // The loading flag is not raised here, so readers do not block; they find no disk
                // cache and return null or false.
                diskCache = null;
            }
        }
    }

    /**
     * Reports only whether a reference is held. It does not take the lock or wait for loading.
     */
    public boolean isDiskCacheOpen(){
        return diskCache != null;
    }

    public void flush() {
        synchronized (lock){
            if(diskCache != null){
                try{
                    diskCache.flush();
                }catch(IOException ignored){}
            }
        }
    }

    /**
     * Returns a key handle for the specified key.
     */
    public KeyHandle forKey(String rawKey){
        return new KeyHandle(rawKey);
    }

    /**
     * Initializes the disk cache.  Note that this includes disk access so this should not be done on the main thread.
     */
    public void initDiskCache() {
        synchronized (lock) {
            // legacyCacheDir is never reset, so every call repeats this removal, and any
            // IOException is ignored.
            if(legacyCacheDir != null){
                try{
                    DiskLruCache.deleteContents(legacyCacheDir);
                    legacyCacheDir.delete();
                }catch(IOException ignored){}

            }
            if ((diskCache == null || diskCache.isClosed()) && !diskCacheDir.exists()) {
                diskCacheDir.mkdirs();
            }
            // Size the disk cache by the space left on the device
            long availableSpace = diskCacheDir.getUsableSpace();
            long diskCacheSize = -1;
            // DEFAULT_CACHE_SIZE is 5242880 bytes. More than 50 MB of usable space gives a
            // 52428800-byte cache, and more than 10 MB gives 10485760. Anything less leaves -1, so
            // no cache is opened and diskCache keeps its previous value.
            if (availableSpace > DEFAULT_CACHE_SIZE * 10) {
                diskCacheSize = DEFAULT_CACHE_SIZE * 10;
            } else if (availableSpace > DEFAULT_CACHE_SIZE * 2) {
                diskCacheSize = DEFAULT_CACHE_SIZE * 2;
            }
            if (diskCacheSize > 0) {
                try {
                    // Opens the cache with version 1 and one value per entry.
                    diskCache = DiskLruCache.open(diskCacheDir, 1, 1, diskCacheSize);
                } catch (IOException e) {
                    diskCache = null;
                }


            }
            // The flag is cleared even when opening failed, so waiters wake up and see a null
            // cache instead of blocking forever.
            diskCacheLoading = false;
            // Wakes every thread blocked in a KeyHandle disk method.
            lock.notifyAll();
        }
    }



    /**
     * An inner class, so every handle shares the outer cache's lock, flag and caches; each handle
     * holds the unhashed key.
     */
    public class KeyHandle{
        private String key;
        public KeyHandle(String key){
            this.key = key;
        }

        public DiskLruCache.Editor openEditor(){
            synchronized (lock){
                // The flag is checked again after each wake. Interrupts are swallowed, and the
                // thread goes back to waiting.
                while(diskCacheLoading){
                    try{
                        lock.wait();
                    }catch(InterruptedException ignored){}
                }

                if(diskCache != null){
                    try{
                        // Any exception from edit, or a missing disk cache, makes the method
                        // return null.
                        return diskCache.edit(hashKeyForDisk(key));
                    }catch(Exception ignored){}
                }
            }
            return null;
        }
        public Bitmap getBitmap(ImageKey k){
            // Reads memory only and never waits for the disk cache; it needs the same width and
            // height that were used in addBitmap.
            return memoryCache.get(buildKey(k));
        }
        public Uri getUri(Context c){
            synchronized (lock){
                while(diskCacheLoading){
                    try{
                        lock.wait();
                    }catch(InterruptedException ignored){}
                }

                if(diskCache != null){
                    try{
                        // Try to get from disk cache
                        DiskLruCache.Snapshot snapshot = diskCache.get(hashKeyForDisk(key));
                        if (snapshot != null) {
                            // Returns a URI for the cached entry. A cache miss, an error or a
                            // missing disk cache falls through to null.
                            return snapshot.getUri(c);
                        }
                    }catch (Exception ignored){
                    }
                }
            }

            return null;

        }

        public boolean hasVariants(){
            // Matches any memory key made of this key followed by digits, 'x' and digits. With key
            // "photo", the entry "photo200x100" counts as a variant.
            Pattern p = Pattern.compile("[0-9]+x[0-9]+");
            int keyLen = key.length();
            for(String k : memoryCache.snapshot().keySet()){
                if(k.startsWith(key)){
                    String variantKey = k.substring(keyLen);
                    if(p.matcher(variantKey).matches()){
                        return true;
                    }
                }

            }
            return false;
        }

        public boolean exists(){
            synchronized (lock){
                while(diskCacheLoading){
                    try{
                        lock.wait();
                    }catch(InterruptedException ignored){}
                }

                if(diskCache != null){
                    try{
                        // Try to get from disk cache
                        return diskCache.get(hashKeyForDisk(key)) != null;
                    }catch (Exception ignored){
                    }
                }
            }
            return false;
        }
    }
}
