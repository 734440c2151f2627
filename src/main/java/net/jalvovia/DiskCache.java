/*
 * Stores text values by key in two tiers. The first is a process-wide LRU map in memory, sized
 * from the device memory class. The second is one file per key under a cache subfolder, on
 * external storage when it is mounted and in the app's internal cache directory otherwise.
 * putCache fills both tiers, and getCachedValue checks that the file exists before trying memory
 * and then the file. File age, taken from lastModified, decides expiry, and trimOlderThan empties
 * memory and deletes stale files from both storage roots.
 */
package net.jalvovia;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import androidx.collection.LruCache;

import java.io.File;

import common.FileUtils;
import common.StringUtils;

public class DiskCache {
    /**
     * Appended to a storage root that carries no trailing slash, so it needs both slashes; it is
     * mutable and shared, so changing it moves every later read, write and trim.
     */
    public static String CACHE_SUBDIR = "/cache/";

    /**
     * Shared by all callers and created lazily by initMemoryCache; its keys are the raw keys,
     * while files are named through StringUtils.toFileName.
     */
    private static LruCache<String, String> memoryCache;

    public static void trimExpired(Context context) {
        // 259200000 ms is 72 hours, so files untouched for more than three days are removed.
        trimOlderThan(context, 259200000);
    }

    public static void trimOlderThan(Context context, long time) {
        // Memory entries carry no age, so every one is dropped, fresh or not.
        clearMemory(context);
        // Both roots are scanned whatever the current mount state, since getCachePath may have
        // chosen either one when the files were written.
        File externalCacheDir = new File(getExternalCachePath(context) + CACHE_SUBDIR);
        File internalCacheDir = new File(getInternalCachePath(context) + CACHE_SUBDIR);
        String[] children = externalCacheDir.list();
        if (children != null) {
            for (String child : children) {
                File file = new File(externalCacheDir.getPath() + "/" + child);
                if (file.isDirectory()) {
                    deleteDirectoryOlderThan(file.getPath(), time);
                } else if (System.currentTimeMillis() > file.lastModified() + time) {
                    // A plain file goes once the current time passes lastModified plus time; with
                    // time 1000 and lastModified 5000, it is deleted from 5001 on.
                    file.delete();
                }
            }
        }
        String[] internalChildren = internalCacheDir.list();
        if (internalChildren != null) {
            for (String child : internalChildren) {
                File file = new File(internalCacheDir.getPath() + "/" + child);
                if (file.isDirectory()) {
                    deleteDirectoryOlderThan(internalCacheDir.getAbsolutePath() + "/" + child, time);
                } else if (System.currentTimeMillis() > file.lastModified() + time) {
                    file.delete();
                }
            }
        }
    }

    /**
     * The map must exist before evictAll, so it is created first; any exception is ignored.
     */
    private static void clearMemory(Context context) {
        initMemoryCache(context);
        try {
            memoryCache.evictAll();
        } catch (Exception e) {
        }
    }

    /**
     * Deletes stale files below path, then tries to delete path itself, returning true only when
     * that last delete succeeds. A directory that still holds a fresh file fails its own delete
     * and returns false, though its stale files are still removed. A missing path, or one that is
     * not a directory, returns false at once.
     */
    public static boolean deleteDirectoryOlderThan(String path, long expired) {
        if (!path.endsWith(File.separator)) {
            path = path + File.separator;
        }
        File dirFile = new File(path);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean success = true;
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                if (System.currentTimeMillis() > files[i].lastModified() + expired) {
                    // success changes only when a delete is attempted, so a young file leaves it
                    // true and the loop goes on.
                    success = files[i].delete();
                }
                if (!success) {
                    break;
                }
            } else {
                // A subfolder that keeps recent files survives without stopping the loop.
                success = deleteDirectoryOlderThan(files[i].getAbsolutePath(), expired) || files[i].exists();
                if (!success) {
                    break;
                }
            }
        }
        if (!success) {
            return false;
        }
        // File.delete removes only empty directories, so this fails when anything survived inside.
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Always the app's internal cache directory, recreated if missing; the result of mkdirs is not
     * checked.
     */
    private static String getInternalCachePath(Context context) {
        File mCacheDir = new File(context.getCacheDir().getAbsolutePath());
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }
        return mCacheDir.getPath();
    }

    /**
     * The subfolder is created on demand. The root follows the mount state at call time, so a key
     * written while external storage was mounted is looked for elsewhere after it is unmounted.
     */
    public static File getCacheFile(Context context, String key) {
        String cachePath = getCachePath(context) + CACHE_SUBDIR;
        File cacheDir = new File(cachePath);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return new File(cachePath, StringUtils.toFileName(key));
    }

    private static String getCachePath(Context context) {
        // Without mounted external storage, internal storage is used.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return getExternalCachePath(context);
        }
        return getInternalCachePath(context);
    }

    /**
     * Returns null when the file is missing or when reading fails. Online, it also returns null
     * for a file older than expiredTime ms or dated in the future. Example: with expiredTime
     * 60000, a file written 90000 ms ago gives null online and the stored text offline.
     */
    public static synchronized String getCachedValue(Context context, String fileName, long expiredTime) {
        String text;
        File cacheFile = getCacheFile(context, fileName);
        if (!cacheFile.exists()) {
            return null;
        }
        // This is negative when lastModified lies in the future, which the check below also treats
        // as expired.
        long age = System.currentTimeMillis() - cacheFile.lastModified();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Expired entries are only dropped while online; an expiry of -1 never expires
        if (manager != null && manager.getActiveNetworkInfo() != null && manager.getActiveNetworkInfo().isConnected() && (age < 0 || age > expiredTime)) {
            if (!(expiredTime == -1)) {
                return null;
            }
        }
        try {
            // Memory is consulted only after the file was found, so a memory hit for a deleted
            // file is never returned; an empty memory value falls through to the file.
            text = getFromMemory(context, fileName);
            if (text == null || text.length() == 0) {
                text = FileUtils.readText(cacheFile);
            }
            return text;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String getExternalCachePath(Context context) {
        // The package name gives each app its own folder under the shared storage root.
        File mCacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName());
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }
        return mCacheDir.getPath();
    }

    private static String getFromMemory(Context context, String key) {
        initMemoryCache(context);
        try {
            return memoryCache.get(key);
        } catch (Exception e) {
            return null;
        }
    }

    private static void initMemoryCache(Context context) {
        if (memoryCache == null) {
            // One sixteenth of the memory class in bytes, capped at 2097152 (2 MiB). A class of 16
            // gives 1048576; a class of 64 gives 4194304, which is capped.
            int size = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024 / 16;
            if (size > 2097152) {
                size = 2097152;
            }
            memoryCache = new LruCache<String, String>(size) {
                @Override
                protected int sizeOf(String key, String value) {
                    if (value == null) {
                        return 0;
                    }
                    // Entries are weighed by their encoded length in the platform default charset,
                    // matching the byte-based limit.
                    return value.getBytes().length;
                }
            };
        }
    }

    /**
     * Rewriting the file resets lastModified, which restarts its age for expiry. Exceptions are
     * only printed, so callers cannot detect a failed write. The class lock is shared with
     * getCachedValue.
     */
    public static synchronized void putCache(Context context, String text, String fileName) {
        File cacheFile = getCacheFile(context, fileName);
        try {
            putToMemory(context, fileName, text);
            FileUtils.writeText(cacheFile, text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the value previously stored under the key, or null.
     */
    private static String putToMemory(Context context, String key, String value) {
        initMemoryCache(context);
        try {
            return memoryCache.put(key, value);
        } catch (Exception e) {
            return null;
        }
    }
}
