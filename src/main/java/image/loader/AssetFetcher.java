/*
 * Claims urls that start with the asset prefix and serves them by opening the rest of the url as
 * an asset path; the stream goes to Fetcher.deliver, which closes it.
 */
package image.loader;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads "file:///android_asset/..." urls from the app's assets.
 */
public class AssetFetcher extends Fetcher {

    private static final String PREFIX = "file:///android_asset/";

    @Override
    public boolean canHandle(String url) {
        return url.startsWith(PREFIX);
    }

    @Override
    protected void load(Context context, String url, FetchCallback callback) throws IOException {
        InputStream in = context.getAssets().open(url.substring(PREFIX.length()));
        // An asset stream reports its whole remaining length.
        deliver(callback, in, in.available());
    }

}
