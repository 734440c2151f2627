/*
 * Writes a response body straight into a caller-given file instead of memory and reports percent
 * progress while copying. It turns the generic success and failure callbacks into file-based ones
 * that hand back the same file.
 */
package net.jalvovia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class FileResponseHandler extends AsyncResponseHandler {
    private File file;

    public abstract void onFileFailure(int statusCode, File file, Throwable error);

    public abstract void onFileSuccess(int statusCode, File file);

    public FileResponseHandler(File file) {
        this.file = file;
    }

    @Override
    public void onSuccess(int statusCode, byte[] responseBody) {
        onFileSuccess(statusCode, getFile());
    }

    @Override
    public void onFailure(int statusCode, byte[] responseBody, Throwable error) {
        onFileFailure(statusCode, getFile(), error);
    }

    protected File getFile() {
        return this.file;
    }

    @Override
    byte[] readStream(int contentLength, InputStream inputStream) throws IOException {
        FileOutputStream fileOutputStream = new FileOutputStream(getFile());
        try {
            byte[] buffer = new byte[2048];
            int totalRead = 0;
            while (true) {
                int read = inputStream.read(buffer);
                // An interrupt stops the copy early, leaving a partial file that is still flushed
                // and closed.
                if (read == -1 || Thread.currentThread().isInterrupted()) {
                    break;
                }
                totalRead += read;
                fileOutputStream.write(buffer, 0, read);
                updateProgress((int) (((float) totalRead / contentLength) * 100.0f));
            }
            fileOutputStream.flush();
        } finally {
            // Both streams are closed here, including the caller's inputStream.
            fileOutputStream.close();
            inputStream.close();
        }
        return null;
    }
}
