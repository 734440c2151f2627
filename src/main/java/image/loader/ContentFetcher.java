/*
 * Claims content-scheme urls and opens them through the ContentResolver as an asset file
 * descriptor, whose stream and declared length go to Fetcher.deliver.
 */
package image.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.IOException;

/**
 * Loads "content://" uris through the ContentResolver.
 */
public class ContentFetcher extends Fetcher {

    private static final String PREFIX = ContentResolver.SCHEME_CONTENT + "://";

    @Override
    public boolean canHandle(String url) {
        return url.startsWith(PREFIX);
    }

    @Override
    protected void load(Context context, String url, FetchCallback callback) throws IOException {
        // A missing uri makes this call throw FileNotFoundException, which Fetcher.fetch catches
        // and reports as a failed fetch.
        AssetFileDescriptor afd = context.getContentResolver().openAssetFileDescriptor(Uri.parse(url), "r");
        if (afd == null) {
            throw new IOException("No content for " + url);
        }
        // getLength is AssetFileDescriptor.UNKNOWN_LENGTH, which is -1, when the size is unknown;
        // that matches the callback's -1 for an unknown length.
        deliver(callback, afd.createInputStream(), afd.getLength());
    }

}
