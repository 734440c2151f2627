/*
 * Lazily created singleton that runs tasks on a cached thread pool or posts them to the main
 * thread after a delay; both methods ignore null tasks.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile ThreadUtils instance = null;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so delayed runnables run on the UI thread whichever thread posts
     * them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ThreadUtils() {
    }

    public static ThreadUtils getInstance() {
        if (instance == null) {
            synchronized (ThreadUtils.class) {
                if (instance == null) {
                    instance = new ThreadUtils();
                }
            }
        }
        return instance;
    }

    public void runOnBackground(Runnable runnable) {
        if (runnable != null) {
            executor.submit(runnable);
        }
    }

    public void runOnMainDelayed(Runnable runnable, long delayMillis) {
        if (runnable != null) {
            mainHandler.postDelayed(runnable, delayMillis);
        }
    }
}
