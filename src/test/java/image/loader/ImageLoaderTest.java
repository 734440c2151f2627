/*
 * Tests ImageLoader against a local HTTP server. The server returns a 400x300 PNG for /img paths,
 * three non-image bytes for /junk and 404 for everything else, and counts every request in hits.
 * show() requests a URL into a 100x100 ImageView with a placeholder, a max age and a listener. The
 * listener logs each result as "WxH", "WxH cached" or "none". Each test waits on the view or the
 * log, then uses the hit count to tell network fetches apart from memory or disk cache hits.
 */
package image.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;

import com.belritro.recipe.Wait;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Incremented on the server's thread and read on the test thread.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * Copy-on-write so that listener callbacks can append while the test thread reads.
     */
    private final List<String> loaded = new CopyOnWriteArrayList<>();
    private final Drawable placeholder = new ColorDrawable(0xff00ff00);
    private HttpServer server;
    private String base;

    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank bitmap is enough, because only its dimensions are checked.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Before
    public void serve() throws Exception {
        byte[] image = png(400, 300);
        // Port 0 makes the system pick a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.startsWith("/img") ? image : path.startsWith("/junk") ? new byte[]{1, 2, 3} : null;
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private ImageView show(String url, long maxAge) {
        ImageView view = new ImageView(context);
        // Gives the view a 100x100 size that the loader can sample down to; an unlaid-out view
        // would measure zero.
        view.layout(0, 0, 100, 100);
        ImageLoader.request(context).setTarget(view).setUrl(url).setPlaceholder(placeholder).setMaxAge(maxAge)
                .setListener(new ImageLoadListener() {
                    @Override
                    public void onLoaded(ImageView imageView, Bitmap bitmap, String url, boolean fromCache) {
                        loaded.add(bitmap == null ? "none" : bitmap.getWidth() + "x" + bitmap.getHeight() + (fromCache ? " cached" : ""));
                    }
                }).load();
        return view;
    }

    private static Bitmap bitmapOf(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Returns null while the placeholder ColorDrawable, or nothing, is shown.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Test
    public void hashKeyIsPaddedLowercaseMd5() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", ImageLoader.hashKey("abc"));
        assertNull(ImageLoader.hashKey(""));
        assertNull(ImageLoader.hashKey(null));
    }

    @Test
    public void oneSampledFetchServesEveryViewThenTheCacheUntilExpiry() {
        String url = base + "img/a.png";
        // Both requests are made before either completes, so the single hit shows they shared one
        // fetch.
        ImageView first = show(url, 259200000);
        ImageView second = show(url, 259200000);
        // The placeholder is already set when load() returns.
        assertSame(placeholder, first.getDrawable());
        Wait.until(() -> bitmapOf(first) != null && bitmapOf(second) != null);
        assertEquals(1, hits.get());
        // 400x300 into a 100x100 view: the short side halves twice, so inSampleSize is 4.
        assertEquals(100, bitmapOf(first).getWidth());
        assertEquals(75, bitmapOf(second).getHeight());
        // The log holds a single entry although two views received the bitmap.
        assertEquals(List.of("100x75"), loaded);

        ImageView third = show(url, 259200000);
        // The third request is served from memory: the same Bitmap object, logged as cached, with
        // no new hit.
        assertSame(bitmapOf(first), bitmapOf(third));
        assertEquals(List.of("100x75", "100x75 cached"), loaded);
        assertEquals(1, hits.get());

        File file = new File(ImageLoader.getCacheFilePath(url));
        // Ages the disk copy by 3600000 ms and then asks for a 60000 ms max age, so the copy is
        // stale and is fetched again, giving hits 2.
        file.setLastModified(System.currentTimeMillis() - 3600000);
        ImageView fourth = show(url, 60000);
        Wait.until(() -> bitmapOf(fourth) != null);
        assertEquals(2, hits.get());
    }

    @Test
    public void validCacheFileIsDecodedWithoutFetchAndFailureKeepsPlaceholder() throws Exception {
        // An empty-URL request comes before the use of getCacheFilePath, and its result is not
        // checked.
        show("", 0);
        String cached = base + "gone/cached.png";
        // Writes a 40x60 PNG straight to the cache path of a URL the server would answer with 404.
        try (FileOutputStream out = new FileOutputStream(ImageLoader.getCacheFilePath(cached))) {
            out.write(png(40, 60));
        }
        // The largest max age keeps the file valid. Zero hits proves it was decoded from disk, and
        // 40x60 fits inside 100x100 so it keeps its size.
        ImageView fromFile = show(cached, Integer.MAX_VALUE);
        Wait.until(() -> bitmapOf(fromFile) != null);
        assertEquals(0, hits.get());
        assertEquals(List.of("40x60"), loaded);

        ImageView missing = show(base + "gone/missing.png", 259200000);
        // Waits for the failure's log entry, which is "none".
        Wait.until(() -> loaded.size() == 2);
        assertEquals("none", loaded.get(1));
        assertSame(placeholder, missing.getDrawable());
        assertEquals(1, hits.get());
        // Neither a failed fetch nor an undecodable body is cached: the next call fetches again.
        show(base + "gone/missing.png", 259200000);
        Wait.until(() -> hits.get() == 2);
        show(base + "junk.png", 259200000);
        // Four entries: 40x60, two "none" for the missing image and one for the junk body. The
        // next junk request then brings hits to 4.
        Wait.until(() -> loaded.size() == 4);
        show(base + "junk.png", 259200000);
        Wait.until(() -> hits.get() == 4);
    }

    @Test
    public void cacheCallsWorkBeforeAnyDisplay() throws Exception {
        // Sets the static memoryCache to null by reflection, to reproduce the state before any
        // display; the lookup must then return null instead of throwing.
        Field memoryCache = ImageLoader.class.getDeclaredField("memoryCache");
        memoryCache.setAccessible(true);
        memoryCache.set(null, null);
        assertNull(ImageLoader.getCachedBitmap(base + "img/none.png"));
        // A missing external directory does not stop the internal one from being cleared.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Puts a file, aged by a minute, in the internal image cache folder.
        File old = new File(context.getCacheDir(), "cache/zimageloader/old");
        old.getParentFile().mkdirs();
        old.createNewFile();
        old.setLastModified(System.currentTimeMillis() - 60000);
        ImageLoader.clearCache(context);
        assertFalse(old.exists());
    }

    @Test
    public void requestsWithoutViewShareOneFetch() {
        String url = base + "img/shared.png";
        // Two requests with no view and one with a view all resolve from a single hit.
        ImageLoader.request(context).setUrl(url).load();
        ImageLoader.request(context).setUrl(url).load();
        ImageView view = show(url, 259200000);
        Wait.until(() -> bitmapOf(view) != null);
        assertEquals(1, hits.get());
    }
}
