package image.loader;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Hooks ImageLoader calls on the main thread. Only onLoaded must be written; onProgress does
 * nothing unless overridden.
 */
public abstract class ImageLoadListener {

    /**
     * Called once the request is done. The bitmap is null when nothing could be loaded;
     * fromCache is true when the image came from the caches without a fetch.
     */
    public abstract void onLoaded(ImageView imageView, Bitmap bitmap, String url, boolean fromCache);

    /**
     * Called while a fetched stream is copied into the cache file. totalSize is -1 when the
     * source does not tell its length.
     */
    public void onProgress(int doneSize, long totalSize) {
    }

}
