/*
 * Base for response callbacks. onReadStream runs on the request thread, buffers the whole body,
 * then picks success or failure by status code. Every callback goes through post, which queues it
 * on the main looper or, in synchronous mode, runs it at once on the current thread. Cancellation
 * is read from the Future that HttpClient stores, so a handler without one is never cancelled.
 */
package net.jalvovia;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Future;

/**
 * Reads the body on the request thread and delivers every callback on the main looper, or on the
 * request thread itself in synchronous mode. Status codes of 300 and above are failures.
 */
public abstract class AsyncResponseHandler implements ResponseHandler {
    /**
     * Bound to the main looper when the handler is built, so callbacks land on the main thread
     * whichever thread created the handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read by post at every callback, so changing it during a request changes where the later
     * callbacks run.
     */
    private boolean useSynchronousMode = false;
    /**
     * Set by HttpClient when the request runs on its pool; cancelling it cancels this response.
     */
    Future<?> future;

    public abstract void onSuccess(int statusCode, byte[] responseBody);

    public abstract void onFailure(int statusCode, byte[] responseBody, Throwable error);

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onCancel() {
    }

    public void onProgress(int progress) {
    }

    @Override
    public boolean isCancelled() {
        // future stays null until HttpClient submits the request to its pool, so a synchronous
        // request is never reported as cancelled here.
        return future != null && future.isCancelled();
    }

    /**
     * With true, HttpClient runs the request on the calling thread and the callbacks run there
     * too, so the result is known when get or post returns.
     */
    public void setUseSynchronousMode(boolean useSynchronousMode) {
        this.useSynchronousMode = useSynchronousMode;
    }

    boolean getUseSynchronousMode() {
        return useSynchronousMode;
    }

    /**
     * The body is always decoded as UTF-8.
     */
    protected String getCharset() {
        return "UTF-8";
    }

    @Override
    public void onReadStream(int statusCode, int contentLength, InputStream inputStream) throws IOException {
        // The body is read in full before the cancel check, so a request cancelled while reading
        // sends neither success nor failure.
        byte[] body = readStream(contentLength, inputStream);
        if (isCancelled()) {
            return;
        }
        // Redirects left unfollowed and error codes both fail with their body; a 404 becomes
        // onFailure(404, body, IOException("HTTP status 404")).
        if (statusCode >= 300) {
            sendFailureMessage(statusCode, body, new IOException("HTTP status " + statusCode));
        } else {
            post(() -> onSuccess(statusCode, body));
        }
    }

    @Override
    public void sendFailureMessage(int statusCode, byte[] responseBody, Throwable error) {
        post(() -> onFailure(statusCode, responseBody, error));
    }

    /**
     * Reads the whole body into memory and closes the stream. Progress is a percent of the
     * declared length, so it is only reported when the length is known.
     */
    byte[] readStream(int contentLength, InputStream inputStream) throws IOException {
        // Presized to the declared length when known, otherwise a 4096 byte start that grows as
        // needed.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(contentLength > 0 ? contentLength : 4096);
        byte[] buffer = new byte[4096];
        long totalRead = 0;
        try {
            int read;
            // An interrupted thread stops the loop early and returns only the bytes read so far.
            while ((read = inputStream.read(buffer)) != -1 && !Thread.currentThread().isInterrupted()) {
                outputStream.write(buffer, 0, read);
                totalRead += read;
                if (contentLength > 0) {
                    // For 1500 of 3000 declared bytes this reports 50; totalRead is a long so the
                    // multiply by 100 cannot overflow, and more bytes than declared gives values
                    // above 100.
                    updateProgress((int) (totalRead * 100 / contentLength));
                }
            }
        } finally {
            inputStream.close();
        }
        return outputStream.toByteArray();
    }

    void updateProgress(int progress) {
        post(() -> onProgress(progress));
    }

    void sendStartMessage() {
        post(() -> onStart());
    }

    void sendFinishMessage() {
        post(() -> onFinish());
    }

    void sendCancelMessage() {
        post(() -> onCancel());
    }

    private void post(Runnable runnable) {
        if (useSynchronousMode) {
            runnable.run();
        } else {
            // Handler posts run in order, so start, progress, result and finish reach the main
            // thread in the order they were sent.
            mainHandler.post(runnable);
        }
    }
}
