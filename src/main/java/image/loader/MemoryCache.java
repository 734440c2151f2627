/*
 * A bitmap cache keyed by string, bounded through the sizeOf override below.
 */
package image.loader;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps not shown at the moment, by url. The size is counted in bytes, so maxSize is the byte
 * budget and the least recently used bitmaps are dropped beyond it.
 */
public class MemoryCache extends LruCache<String, Bitmap> {

    public MemoryCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // A 100x100 ARGB_8888 bitmap counts 100*100*4 = 40000 bytes against maxSize.
        return value.getByteCount();
    }

}
