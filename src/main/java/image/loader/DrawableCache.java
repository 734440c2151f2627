/*
 * Keeps a process-wide map from url to a weakly held drawable behind a lazily created singleton,
 * and synchronizes every access on that instance. A cleared reference stays in the map until a get
 * for its url finds it or the url is removed or replaced.
 */
package image.loader;

import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * The drawables currently built for each url. Entries are held weakly, so a drawable no view
 * uses any more can be collected (its finalize hands the bitmap back to the memory cache), and
 * get then returns null.
 */
public class DrawableCache {

    private static DrawableCache instance;

    /**
     * Keyed by url, so each put replaces the earlier reference for that url.
     */
    private final HashMap<String, WeakReference<Drawable>> drawables = new HashMap<>();

    private DrawableCache() {
    }

    public static synchronized DrawableCache getInstance() {
        if (instance == null) {
            instance = new DrawableCache();
        }
        return instance;
    }

    public synchronized Drawable get(String url) {
        WeakReference<Drawable> ref = drawables.get(url);
        if (ref == null) {
            return null;
        }
        Drawable drawable = ref.get();
        if (drawable == null) {
            drawables.remove(url);
        }
        return drawable;
    }

    /**
     * A null drawable removes the entry.
     */
    public synchronized void put(String url, Drawable drawable) {
        // A null url is ignored rather than stored, since HashMap would otherwise accept it as a
        // key.
        if (url == null) {
            return;
        }
        if (drawable == null) {
            drawables.remove(url);
        } else {
            drawables.put(url, new WeakReference<>(drawable));
        }
    }

    public synchronized void remove(String url) {
        drawables.remove(url);
    }

}
