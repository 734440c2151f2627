/*
 * Base class for the per-scheme sources ImageLoader chooses from: subclasses say which urls they
 * take and implement load, and fetch runs load on ImageLoader's pool. Any exception from load
 * becomes one onFetched call with a null stream and file. Whether load succeeds or fails, the
 * display task is posted to the main handler afterwards. deliver and closeQuietly are the shared
 * way for subclasses to pass a stream on and release it.
 */
package image.loader;

import android.content.Context;
import android.os.Process;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Gets the source of an image on ImageLoader's pool, hands it to the callback there and then
 * posts the display task to the main thread, also when the fetch failed.
 */
public abstract class Fetcher {

    /**
     * Receives either a stream to copy into the cache file or a file to decode in place; both
     * null means the fetch failed. contentLength is -1 when unknown.
     */
    public interface FetchCallback {
        void onFetched(Fetcher fetcher, InputStream fetchedStream, String fetchedFile, long contentLength);
    }

    /**
     * Asked in ImageLoader's fetcher order; the first fetcher that returns true gets the url.
     */
    public abstract boolean canHandle(String url);

    /**
     * Whether the file written under the cache path is kept for later requests.
     */
    public boolean isCacheable() {
        // Defaults to false, which makes DownloadCallback delete the cache file after decoding.
        return false;
    }

    /**
     * Returns at once after queueing; context, url, callback and task are captured by the runnable
     * and used later on a pool thread.
     */
    public void fetch(final Context context, final String url, final String filePath,
                      final FetchCallback callback, final ImageLoader.DisplayTask task) {
        ImageLoader.execute(new Runnable() {
            @Override
            public void run() {
                // Lowers the pool thread's priority so image loads yield to the UI thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    load(context, url, callback);
                } catch (Exception e) {
                    // Only Exception is caught; an Error such as OutOfMemoryError skips this call,
                    // but the finally block still posts the task.
                    callback.onFetched(Fetcher.this, null, null, -1);
                } finally {
                    // The main handler is created by ImageLoader.display before it starts any
                    // fetch, so it exists by the time this runs.
                    ImageLoader.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            task.displayBitmap();
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs on a worker thread and calls callback.onFetched once with what it got; throws when
     * the source cannot be read.
     */
    protected abstract void load(Context context, String url, FetchCallback callback) throws IOException;

    /**
     * Hands the stream to the callback and closes it afterwards.
     */
    protected void deliver(FetchCallback callback, InputStream in, long contentLength) {
        try {
            // If onFetched throws, the stream is still closed, and the exception reaches fetch's
            // catch, which then calls onFetched a second time with nulls.
            callback.onFetched(this, in, null, contentLength);
        } finally {
            closeQuietly(in);
        }
    }

    protected static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                // Close failures are ignored because the data has already been handed on.
                c.close();
            } catch (IOException e) {
            }
        }
    }

}
