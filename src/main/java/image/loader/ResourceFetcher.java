/*
 * Opens a stream for either a numeric resource id or an android.resource uri and passes it with
 * its length to deliver. canHandle and load both go through resourceId, so a string is treated as
 * an id exactly when it is all digits and fits an int above zero.
 */
package image.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads "android.resource://" uris and plain positive numbers taken as resource ids.
 */
public class ResourceFetcher extends Fetcher {

    private static final String PREFIX = ContentResolver.SCHEME_ANDROID_RESOURCE + "://";

    @Override
    public boolean canHandle(String url) {
        return url.startsWith(PREFIX) || resourceId(url) > 0;
    }

    @Override
    protected void load(Context context, String url, FetchCallback callback) throws IOException {
        int resId = resourceId(url);
        if (resId > 0) {
            InputStream in = context.getResources().openRawResource(resId);
            // A raw resource stream reports its whole remaining length.
            deliver(callback, in, in.available());
        } else {
            // Anything that is not a positive id arrives here, including uris accepted by prefix;
            // a null descriptor is turned into an IOException.
            AssetFileDescriptor afd = context.getContentResolver().openAssetFileDescriptor(Uri.parse(url), "r");
            if (afd == null) {
                throw new IOException("No resource for " + url);
            }
            deliver(callback, afd.createInputStream(), afd.getLength());
        }
    }

    private static int resourceId(String url) {
        // Ten digits is at most 9999999999, which fits a long, so this cap keeps Long.parseLong
        // from overflowing; an empty string is never an id.
        if (url.length() == 0 || url.length() > 10) {
            return 0;
        }
        for (int i = 0; i < url.length(); i++) {
            if (!Character.isDigit(url.charAt(i))) {
                return 0;
            }
        }
        long id = Long.parseLong(url);
        // "2147483648" passes the digit checks but exceeds Integer.MAX_VALUE, so it yields 0; "0"
        // also yields 0, so neither counts as an id.
        return id > Integer.MAX_VALUE ? 0 : (int) id;
    }

}
