/*
 * Resolves a local url to an existing regular file and hands its absolute path and byte length to
 * the callback without opening the file. A missing path, a directory or an unparsable uri fails
 * with FileNotFoundException carrying the original url.
 */
package image.loader;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads "file://" urls and absolute paths. The file is decoded in place, nothing is copied.
 */
public class LocalFetcher extends Fetcher {

    private static final String PREFIX = "file://";

    @Override
    public boolean canHandle(String url) {
        return url.startsWith(PREFIX) || url.startsWith("/");
    }

    @Override
    protected void load(Context context, String url, FetchCallback callback) throws IOException {
        String path = url.startsWith(PREFIX) ? Uri.parse(url).getPath() : url;
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(url);
        }
        callback.onFetched(this, null, file.getAbsolutePath(), file.length());
    }

}
