/*
 * Loads images by url into ImageViews on the main thread, using a memory cache of bitmaps, a weak
 * cache of live drawables, a file cache on disk and an ordered list of fetchers. display answers
 * at once from memory. Otherwise it shows the placeholder, records the view as waiting, and either
 * decodes the cache file or starts one fetch per url on the shared pool. DownloadCallback copies
 * and decodes on the worker thread; DisplayTask then gives the result, on the main thread, to
 * every waiting view whose url still matches. CountedBitmapDrawable moves each bitmap between the
 * memory cache and the drawable cache as drawables are created and finalized.
 */
package image.loader;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.PermissionChecker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * All state is static, so every caller in the process shares one set of caches, one waiting-view
 * table and one pool.
 */
public class ImageLoader {

    /**
     * Threads are created on demand and idle ones reused, so concurrent loads are not capped by a
     * fixed pool size.
     */
    private static ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();

    /**
     * Set once by display on the main thread; worker code posts results through it.
     */
    private static Handler mainHandler;

    /**
     * Holds bitmaps that are not currently shown; a bitmap moves out of it when a
     * CountedBitmapDrawable is built and back when the last one is finalized.
     */
    private static MemoryCache memoryCache;
    private static DrawableCache drawableCache = DrawableCache.getInstance();
    /**
     * Holds the bitmaps currently wrapped by a drawable, and is also the lock for every RefCount
     * change, so count updates and cache moves happen together.
     */
    private static HashSet<Bitmap> liveBitmaps = new HashSet<>();

    /**
     * Ends with a slash so file names are appended directly; stays null until resolveCacheDir
     * runs.
     */
    private static String cacheDir;
    /**
     * Maps each view to the url it is waiting for. displayBitmap skips a view whose entry no
     * longer matches, so a recycled view never shows a stale image.
     */
    private static Hashtable<ImageView, String> viewUrls = new Hashtable<ImageView, String>();
    /**
     * Holds one entry per url being fetched. Later requests for the same url only join the list,
     * so one fetch serves every view waiting on it.
     */
    private static Hashtable<String, ArrayList<ImageView>> pendingViews = new Hashtable<String, ArrayList<ImageView>>();

    private static ResourceFetcher resourceFetcher = new ResourceFetcher();
    private static LocalFetcher localFetcher = new LocalFetcher();
    private static AssetFetcher assetFetcher = new AssetFetcher();
    private static ContentFetcher contentFetcher = new ContentFetcher();
    private static HttpFetcher httpFetcher = new HttpFetcher();

    /**
     * Order matters: display uses the first fetcher whose canHandle accepts the url, so the http
     * fetcher only gets urls none of the others claim.
     */
    private static ArrayList<Fetcher> fetchers = new ArrayList<>();

    static {
        fetchers.add(resourceFetcher);
        fetchers.add(assetFetcher);
        fetchers.add(localFetcher);
        fetchers.add(contentFetcher);
        fetchers.add(httpFetcher);
    }

    /**
     * Read once from the default display and kept for the process, so the fallback size does not
     * change on later rotation.
     */
    private static DisplayMetrics displayMetrics;

    /**
     * Read by decodeSampledBitmap; when false, the decode skips the bounds pass and sampling.
     */
    private static boolean inSampleEnabled = true;

    /**
     * Deletes cache files not modified within maxAge, first in the external directory (only when
     * storage is mounted), then in the internal one.
     */
    public static void clearCacheOlderThan(Context context, long maxAge) {
        String externalCacheDir = getExternalCacheDir(context);
        String internalCacheDir = getInternalCacheDir(context);

        boolean externalstorageStateMounted = Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
        File file;
        if (externalstorageStateMounted) {
            file = new File(externalCacheDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            // list returns null when the directory cannot be read, and the check treats that like
            // an empty directory.
            String cacheFiles[] = file.list();
            if (cacheFiles != null && cacheFiles.length > 0) {
                for (String fileName : cacheFiles) {
                    // The directory getters end with "/", so the file name is appended without a
                    // separator.
                    File f = new File(externalCacheDir + fileName);
                    // With maxAge 0 every file modified before now is removed, which is what
                    // clearCache relies on.
                    if (System.currentTimeMillis() > f.lastModified() + maxAge) {
                        f.delete();
                    }
                }
            }
        }
        file = new File(internalCacheDir);
        if (!file.exists()) {
            file.mkdirs();
            // A missing internal directory is created and the method ends, as there is nothing in
            // it to delete.
            return;
        }
        String cacheFiles[] = file.list();
        if (cacheFiles != null && cacheFiles.length > 0) {
            for (String fileName : cacheFiles) {
                File f = new File(internalCacheDir + fileName);
                if (System.currentTimeMillis() > f.lastModified() + maxAge) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Looks in the drawable cache first and then in the memory cache, and unlike display it leaves
     * the bitmap in the memory cache. A cached drawable that is not a BitmapDrawable gives null
     * without consulting the memory cache.
     */
    public static Bitmap getCachedBitmap(String url) {
        if (drawableCache.get(url) != null) {
            if (drawableCache.get(url) instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawableCache.get(url)).getBitmap();
            }
        } else if (memoryCache != null && memoryCache.get(url) != null) {
            return memoryCache.get(url);
        }
        return null;
    }

    /**
     * Returns the MD5 of the key as lowercase hex, 32 characters for 16 bytes, or null for a null
     * or empty key.
     */
    public static String hashKey(String key) {
        String cacheKey;
        if (key == null || key.equals("")) {
            return null;
        }
        try {
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            byte[] msgDigest = mDigest.digest();
            cacheKey = "";
            for (int i = 0; i < msgDigest.length; i++) {
                // Masking with 0xFF stops sign extension: byte -1 gives "ff" rather than
                // "ffffffff". A single digit is padded, so byte 10 gives "0a".
                String h = Integer.toHexString(0xFF & msgDigest[i]);
                if (h.length() == 1)
                    cacheKey += "0" + h;
                else
                    cacheKey += h;
            }
            cacheKey = cacheKey.toLowerCase(Locale.CHINA);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        return cacheKey;
    }

    /**
     * Uses hashKey, the same naming display uses for its file path, so the result points at the
     * file display writes.
     */
    public static String getCacheFilePath(String url) {
        if (cacheDir == null)
            return null;
        // cacheDir is set only by resolveCacheDir, so this returns null until a display call has
        // run.
        return cacheDir + hashKey(url);
    }

    /**
     * 在SD卡中 外部存储目录中
     */
    private static String getExternalCacheDir(Context context) {
        // Built by hand from the external storage root and the package name; the trailing slash
        // allows direct name appends.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
                + context.getPackageName() + "/cache/zimageloader/";
    }

    /**
     * 在手机内存中 内部存储目录中
     */
    private static String getInternalCacheDir(Context context) {
        // The extra cache segment puts the files in cache/cache/zimageloader under the app's cache
        // directory.
        return context.getCacheDir().getAbsolutePath() + "/cache/zimageloader/";
    }

    /**
     * The directory is chosen once per process. External storage is used only if it is mounted and
     * write permission is granted; later changes in state keep the first choice.
     */
    private static String resolveCacheDir(Context context) {
        if (cacheDir == null) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) &&
                    PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                cacheDir = getExternalCacheDir(context);
            } else {
                cacheDir = getInternalCacheDir(context);
            }
        }
        // Checked on every call, so a directory removed while the process runs is recreated before
        // the next write.
        if (cacheDir != null) {
            File cacheDirFile = new File(cacheDir);
            if (!cacheDirFile.exists()) {
                cacheDirFile.mkdirs();
            }
        }
        return cacheDir;
    }

    /**
     * maxAge 0 deletes every file in both directories whose modification time is before now.
     */
    public static void clearCache(Context context) {
        clearCacheOlderThan(context, 0);
    }

    /**
     * Works only on the main thread; calls from any other thread are silently ignored.
     */
    public static void display(final ImageRequest request) {
        if (request == null)
            return;

        if (Looper.getMainLooper().getThread() != Thread.currentThread())
            return;

        // Runs before the empty-url check, so cacheDir is set even by a call that only shows a
        // placeholder.
        resolveCacheDir(request.context);
        // An empty url shows the placeholder and unlinks the view, so a fetch still running for
        // its old url cannot overwrite it.
        if (request.url == null || request.url.length() == 0) {
            if (request.target != null) {
                viewUrls.remove(request.target);
                request.target.setImageDrawable(request.getPlaceholderDrawable());
            }
            return;
        }

        // Created on the main thread (checked above), so the handler posts to the main looper.
        if (mainHandler == null)
            mainHandler = new Handler();

        if (displayMetrics == null) {
            displayMetrics = new DisplayMetrics();
            // The default display is read only for this one-time fallback size.
            WindowManager wmManager = (WindowManager) request.context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wmManager.getDefaultDisplay();
            display.getMetrics(displayMetrics);
        }

        // A view that has not been laid out yet reports 0, so the screen size is used instead.
        final int reqWidth = request.target != null && request.target.getWidth() > 0 ? request.target.getWidth() : displayMetrics.widthPixels;
        final int reqHeight = request.target != null && request.target.getHeight() > 0 ? request.target.getHeight() : displayMetrics.heightPixels;

        // The url is known to be non-empty here, so hashKey gives its 32-character MD5 name.
        String filePath = cacheDir + hashKey(request.url);
        File file = new File(filePath);

        if (memoryCache == null) {
            // One eighth of the memory class, as bytes: a class of 64 gives 64*1024*1024/8 =
            // 8,388,608.
            int cacheSize = ((ActivityManager) request.context.getSystemService(
                    Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024 / 8;
            memoryCache = new MemoryCache(cacheSize);
        }
        // The bitmap is taken out of the memory cache while shown. It returns there when the last
        // CountedBitmapDrawable holding it is finalized.
        Bitmap bitmap = memoryCache.remove(request.url);
        Drawable drawable = null;
        // A url is normally in only one of the two caches, since building a drawable takes the
        // bitmap out of memory and finalizing the last drawable puts it back.
        if (bitmap == null)
            drawable = drawableCache.get(request.url);

        // A cached image whose file has expired is dropped and loaded again
        if ((drawable != null || bitmap != null) && file.exists() && !isCacheValid(file, request.maxAge)) {
            // Marking it discarded keeps finalize from putting the expired bitmap back into the
            // memory cache.
            if (drawable != null && drawable instanceof CountedBitmapDrawable)
                ((CountedBitmapDrawable) drawable).discard();
            // Clearing both forces the miss path below, where the expired file also fails
            // isCacheValid and the url is fetched again.
            bitmap = null;
            drawable = null;
        }

        if (drawable == null && bitmap == null) {

            if (request.target != null) {
                request.target.setImageDrawable(request.getPlaceholderDrawable());
                // The view is linked to this url before loading starts so DisplayTask will
                // recognise it; a later display call with another url overwrites the link.
                viewUrls.put(request.target, request.url);
            }

            ArrayList<ImageView> imageViews = pendingViews.get(request.url);
            // The first request for a url creates the list and goes on to load. The list is
            // registered even without a target, so later requests join it instead of starting a
            // second load.
            if (imageViews == null) {
                imageViews = new ArrayList<ImageView>();
                if (request.target != null)
                    imageViews.add(request.target);
                pendingViews.put(request.url, imageViews);
            } else {
                if (request.target != null)
                    imageViews.add(request.target);
                // A fetch for this url is already running and will update this view when it
                // finishes.
                return;
            }

            // A non-positive size means no limit, so decodeSampledBitmap will not downsample along
            // that side.
            final int width = reqWidth <= 0 ? Integer.MAX_VALUE : reqWidth;
            final int height = reqHeight <= 0 ? Integer.MAX_VALUE : reqHeight;

            // The task reads the bitmap that this callback stores, so both must share the same
            // DownloadCallback instance.
            final DownloadCallback callback = new DownloadCallback(filePath, request, width, height);
            final DisplayTask task = new DisplayTask(request, callback);

            // A valid cache file is decoded on a worker thread without any fetcher. The null
            // fetcher makes onFetched read filePath and keep the file.
            if (file.exists()) {
                try {
                    // When the file has expired, the code falls through to the fetchers below.
                    if (isCacheValid(file, request.maxAge)) {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                callback.onFetched(null, null, filePath, file.length());
                                // mainHandler is non-null here because display set it above on the
                                // main thread.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        task.displayBitmap();
                                    }
                                });
                            }
                        });
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Only the first fetcher that accepts the url is used; its fetch returns at once, and
            // the result arrives later through the task.
            for (Fetcher fetcher : fetchers) {
                if (fetcher.canHandle(request.url)) {
                    try {
                        fetcher.fetch(request.context, request.url, filePath, callback, task);
                    } catch (Exception e) {
                        // Clearing the pending entries lets the next display call for this url
                        // start a new fetch.
                        pendingViews.remove(request.url);
                        if (request.target != null)
                            viewUrls.remove(request.target);
                    }
                    return;
                }
            }

            // Reached only when no fetcher accepts the url.
            if (request.target != null)
                request.target.setImageDrawable(request.getPlaceholderDrawable());

        } else {
            // The view is unlinked from any earlier url so a fetch still running for that url
            // leaves it alone.
            if (request.target != null) {
                viewUrls.remove(request.target);

                if (drawable instanceof CountedBitmapDrawable) {
                    // Shares the RefCount, so the bitmap goes back to the memory cache only when
                    // every drawable showing it is gone.
                    drawable = ((CountedBitmapDrawable) drawable).withResources(request.context.getResources());
                } else if (bitmap != null) {
                    // A bitmap from the memory cache gets a new RefCount, whose count the
                    // constructor raises from 0 to 1.
                    drawable = new CountedBitmapDrawable(request.url, request.context.getResources(), bitmap);
                }

                request.target.setImageDrawable(drawable );
            }

            if (request.listener != null) {
                // The listener gets the bitmap behind a cached CountedBitmapDrawable, or null when
                // the cached drawable is of another type.
                if (bitmap == null && drawable instanceof CountedBitmapDrawable)
                    bitmap = ((CountedBitmapDrawable) drawable).getBitmap();
                // true marks a result served from cache; displayBitmap passes false after a fetch.
                request.listener.onLoaded(request.target, bitmap, request.url, true);
            }

            return;
        }
    }


    /**
     * Shared by the worker that fetches or reads the cache file and by the DisplayTask on the main
     * thread. bitmap is set on the worker before the display task is posted, and that task reads
     * it.
     */
    private static class DownloadCallback implements Fetcher.FetchCallback {

        public ImageRequest request;
        public Bitmap bitmap;
        /**
         * Already mapped by display so that a non-positive size arrives here as Integer.MAX_VALUE.
         */
        public int reqWidth;
        public int reqHeight;
        private String filePath;

        public DownloadCallback(String filePath, ImageRequest request, int reqWidth, int reqHeight) {
            this.filePath = filePath;
            this.request = request;
            this.reqWidth = reqWidth;
            this.reqHeight = reqHeight;
        }

        /**
         * Called on a worker thread, either by display's cache-file runnable with a null fetcher
         * or by a Fetcher; bitmap stays null on every failure path.
         */
        @Override
        public void onFetched(final Fetcher fetcher, final InputStream fetchedStream,
                             String fetchedFile, final long contentLength) {
            // Nothing was fetched. The file is deleted only for a non-cacheable fetcher; a null
            // fetcher means the cached file itself is being read.
            if (fetchedFile == null && fetchedStream == null) {
                if (fetcher == null || fetcher.isCacheable())
                    return;
                else
                    new File(filePath).delete();
                return;
            }

            try {
                // srcFile is the file that gets decoded: the cache file after a stream copy, or
                // the fetcher's own file, which is read in place without copying.
                String srcFile = filePath;

                // The stream is copied into the cache file in 8 KB chunks. Each chunk posts the
                // running total to the listener on the main thread.
                if (fetchedStream != null) {
                    InputStream in = new BufferedInputStream(fetchedStream, 8192);
                    // The cache file is written from its start, so an expired copy is replaced in
                    // full.
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(filePath), 8192);
                    try {
                        byte[] buf = new byte[8192];
                        int len = 0;
                        int total = 0;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                            total += len;
                            if (request.listener != null) {
                                final int doneSize = total;
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        request.listener.onProgress(doneSize, contentLength);
                                    }
                                });
                            }
                        }
                    } finally {
                        // Only the output is closed here. The fetched stream is closed by
                        // Fetcher.deliver after onFetched returns, and the cache-file path passes
                        // no stream.
                        out.close();
                    }
                } else {
                    srcFile = fetchedFile;
                }

                // The decode runs on the caller's thread. The result is kept in the field for
                // displayBitmap, which runs later on the main thread.
                bitmap = decodeSampledBitmap(request.context, request.url, srcFile, reqWidth, reqHeight);
                // A file that cannot be decoded is deleted, so the next display call fetches again
                // instead of reading it.
                if (bitmap == null)
                    new File(filePath).delete();
            } catch (Exception e) {
                // A partial or undecodable file is removed; bitmap stays null, so the placeholder
                // is shown.
                new File(filePath).delete();
            } finally {
                // Fetchers whose results are not cacheable leave no file behind
                if (fetcher != null && !fetcher.isCacheable()) {
                    new File(filePath).delete();
                }
            }
        }

    }

    /**
     * Runs on the main thread after the callback has decoded, and shows the result in every view
     * still waiting for the url.
     */
    public static class DisplayTask {

        private ImageRequest request;
        private DownloadCallback callback;

        public DisplayTask(ImageRequest request, DownloadCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        /**
         * Runs once per load from the posted runnable, whether the load worked or not; with a null
         * bitmap the placeholder goes into the waiting views.
         */
        public void displayBitmap() {

            if (!Looper.myLooper().equals(Looper.getMainLooper())) {
                return;
            }

            Drawable drawable = null;

            if (callback.bitmap != null) {
                // Built with a fresh RefCount once per load; every waiting view gets this same
                // drawable, so together they count as one holder.
                drawable = new CountedBitmapDrawable(request.url, request.context.getResources(), callback.bitmap);

                // Fades in from alpha 0 to 255 over 300 ms.
                if (request.fade) {
                    final Drawable fadingDrawable = drawable;
                    drawable.setAlpha(0);
                    ValueAnimator va = ValueAnimator.ofInt(0, 255).setDuration(300);
                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            fadingDrawable.setAlpha((Integer) animation.getAnimatedValue());
                        }
                    });
                    va.start();
                }
            }

            if (drawable == null) {
                // When there is neither a bitmap nor a placeholder, drawable stays null and the
                // check below leaves each view unchanged.
                drawable = request.getPlaceholderDrawable();
            }

            // Removing the entry means later display calls for this url start a new load instead
            // of joining this one.
            ArrayList<ImageView> views = pendingViews.remove(request.url);
            for (ImageView imageView : views) {
                String urlInView = viewUrls.get(imageView);
                // Skip views that have been reused for another url meanwhile
                if (!request.url.equals(urlInView)) {
                    continue;
                }
                // Unlinking here stops a later task for the same url from touching this view
                // again.
                viewUrls.remove(imageView);
                if (drawable != null) {
                    imageView.setImageDrawable(drawable);
                }
                // Only the request's own target reports to the listener; other views sharing the
                // fetch just get the drawable.
                if (request.listener != null && imageView == request.target) {
                    // Passes false, and passes a null bitmap when the load failed.
                    request.listener.onLoaded(imageView, callback.bitmap, request.url, false);
                }
            }
        }
    }

    // A maxAge of Integer.MAX_VALUE never expires
    private static boolean isCacheValid(File f, long maxAge) {
        // maxAge is in milliseconds from the file's modification time: a file written at time t
        // with maxAge 60000 is valid until t plus 60 s.
        if (maxAge == Integer.MAX_VALUE || System.currentTimeMillis() < f.lastModified() +
                maxAge) {
            return true;
        }
        return false;
    }

    /**
     * Decodes the file at filePath, sampled down toward the requested size. An IOException or
     * OutOfMemoryError gives null, which DownloadCallback treats as a failed load.
     */
    private static Bitmap decodeSampledBitmap(Context context, String url,
                                              String filePath, int reqWidth, int reqHeight) {

        InputStream is = null;

        try {

            BitmapFactory.Options options = null;

            // When disabled, options stays null and the image is decoded at full size.
            if (inSampleEnabled) {
                options = new BitmapFactory.Options();
                // The first pass reads only the dimensions, so no pixel memory is allocated.
                options.inJustDecodeBounds = true;
                is = new BufferedInputStream(new FileInputStream(filePath), 8192);
                Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                // The stream cannot be rewound, so the file is opened a second time for the real
                // decode below.
                is.close();

                // Both are -1 when the header could not be read; the loops below then stop at once
                // with scale 0.
                int width = options.outWidth;
                int height = options.outHeight;
                int scale = 0;
                // Halves along the shorter side until it fits the requested size. For 4000x3000
                // and reqHeight 1080: 3000, 1500, 750 gives scale 2, so inSampleSize 4 and
                // 1000x750. The result can come out below the requested size.
                if (width < height) {
                    while (width >> scale > reqWidth) {
                        scale++;
                    }
                } else {
                    while (height >> scale > reqHeight) {
                        scale++;
                    }
                }

                // A fresh Options object, so inJustDecodeBounds is off for the real decode.
                options = new BitmapFactory.Options();
                // A power of two matches what BitmapFactory applies, since it rounds other sample
                // sizes down to a power of two.
                options.inSampleSize = 1 << scale;
            }

            is = new BufferedInputStream(new FileInputStream(filePath), 8192);
            // With options null, BitmapFactory uses its defaults and decodes at full size.
            Bitmap scaledBitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();

            return scaledBitmap;
        } catch (IOException e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        } finally {
            // This close repeats the earlier ones to cover paths where a read threw first; a
            // second close of a file stream has no effect.
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                }
        }
    }

    /**
     * Drawables built for the same url and bitmap share one RefCount. While any is alive, the
     * bitmap stays out of the memory cache and the drawable is registered in drawableCache.
     */
    private static class CountedBitmapDrawable extends BitmapDrawable {

        private static class RefCount {

            /**
             * Set by discard; the last finalize then drops the bitmap instead of returning it to
             * the memory cache.
             */
            boolean discarded;

            /**
             * The number of live drawables sharing this RefCount; it changes only while the
             * liveBitmaps lock is held.
             */
            int count;

        }

        String url;

        RefCount refCount;

        public CountedBitmapDrawable(String url, Resources res, Bitmap bitmap) {
            // Starts a new RefCount; display and displayBitmap use this constructor for a bitmap
            // that is not already shown.
            this(url, res, bitmap, new RefCount());
        }

        /**
         * Removes the url from the drawable cache at once, so the next display call misses;
         * drawables already on screen keep showing the bitmap until they are finalized.
         */
        public void discard() {
            synchronized (liveBitmaps) {
                refCount.discarded = true;
                drawableCache.remove(url);
                liveBitmaps.remove(getBitmap());
            }
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
            // The last drawable sharing this bitmap hands it back to the memory cache
            synchronized (liveBitmaps) {
                // Each finalized drawable decrements the count. For example, two drawables sharing
                // a RefCount through withResources give a count of 2, and only the second finalize
                // reaches 0 and moves the bitmap.
                if (--refCount.count == 0) {
                    if (!refCount.discarded)
                        memoryCache.put(url, getBitmap());
                    liveBitmaps.remove(getBitmap());
                    drawableCache.remove(url);
                }
            }
        }

        /**
         * Every construction takes the bitmap out of the memory cache, registers this drawable
         * under the url and increments the shared count.
         */
        private CountedBitmapDrawable(String url, Resources res, Bitmap bitmap, RefCount refCount) {
            super(res, bitmap);
            this.url = url;
            this.refCount = refCount;
            synchronized (liveBitmaps) {
                liveBitmaps.add(bitmap);
                memoryCache.remove(url);
                // Each new drawable replaces the weak entry, so the drawable cache holds the most
                // recently built drawable for the url.
                drawableCache.put(url, this);
                refCount.count++;
            }
        }

        public CountedBitmapDrawable withResources(Resources res) {
            // The new drawable shares this bitmap and RefCount, adding one to the count, but takes
            // its density from res.
            return new CountedBitmapDrawable(url, res, getBitmap(), refCount);
        }

    }

    /**
     * Null until the first display call on the main thread.
     */
    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Shares the loader's unbounded pool.
     */
    public static void execute(Runnable sourceRunnable) {
        // Fetcher.fetch queues its work here, so fetches and cache-file decodes share one pool.
        executor.execute(sourceRunnable);
    }

    /**
     * Starts an ImageRequest for the context; display reads its url, target, placeholder, maxAge,
     * fade and listener.
     */
    public static ImageRequest request(Context context) {
        return new ImageRequest(context);
    }

}
