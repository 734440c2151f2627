/*
 * Declares the callbacks of one request's life: start, stream reading with status and length,
 * failure delivery, finish, cancellation, and a cancellation query.
 */
package net.jalvovia;

import java.io.IOException;
import java.io.InputStream;

public interface ResponseHandler {
    void onCancel();

    void sendFailureMessage(int statusCode, byte[] responseBody, Throwable error);

    void onFinish();

    void onReadStream(int statusCode, int contentLength, InputStream inputStream) throws IOException;

    void onStart();

    boolean isCancelled();
}
