/*
 * Claims http and https urls case-insensitively and reads them through HttpURLConnection with a 15
 * s connect timeout and a 30 s read timeout. Only a 2xx status reaches the callback; any other
 * status throws, and Fetcher.fetch turns that into a failed onFetched.
 */
package image.loader;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Downloads http and https urls. The callback copies the body into the cache file, which is kept
 * for later requests until it expires.
 */
public class HttpFetcher extends Fetcher {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    @Override
    public boolean canHandle(String url) {
        // Locale.US keeps lowercasing stable in locales with special case rules, such as the
        // Turkish dotted i.
        String lower = url.toLowerCase(Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    @Override
    public boolean isCacheable() {
        return true;
    }

    @Override
    protected void load(Context context, String url, FetchCallback callback) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            // HttpURLConnection follows redirects only within the same protocol, so an
            // http-to-https redirect ends as a 3xx code and throws below.
            conn.setInstanceFollowRedirects(true);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            // getContentLength is -1 when the server sends no length, and the listener then sees
            // -1 as totalSize.
            deliver(callback, conn.getInputStream(), conn.getContentLength());
        } finally {
            // Runs after deliver has returned, so the body has been fully copied, or has failed,
            // before the connection is released.
            conn.disconnect();
        }
    }

}
