/*
 * Builds GET and POST requests and runs each either on a shared pool or directly on the caller's
 * thread, depending on the handler's mode. run drives the handler's lifecycle around a retry loop,
 * while connect makes one HttpURLConnection attempt and passes the status, length and body stream
 * to the handler. Any IOException from an attempt, including one thrown while the handler reads
 * the body, is offered to RetryHandler before the failure is reported.
 */
package net.jalvovia;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends GET and POST requests with HttpURLConnection, on a shared thread pool or, when the handler
 * is in synchronous mode, on the calling thread. I/O errors are retried as RetryHandler decides.
 */
public class HttpClient {
    /**
     * Shared by every client; a cached pool starts a new thread when none is idle, so concurrent
     * requests are not queued behind each other.
     */
    private static final ExecutorService threadPool = Executors.newCachedThreadPool();
    private final RetryHandler retryHandler = new RetryHandler(3, 1000);

    /**
     * The string parameters go into the query string, with only spaces encoded; params may be
     * null.
     */
    public RequestHandle get(String url, RequestParams params, AsyncResponseHandler handler) {
        if (params != null && params.getStringParams().size() > 0) {
            // Appends with "&" when the url already has a query, so "a?x=1" plus "y=2" gives
            // "a?x=1&y=2".
            url = url + (url.contains("?") ? "&" : "?") + params.toQueryString(true);
        }
        return send("GET", url, null, handler);
    }

    /**
     * The parameters are sent as a multipart/form-data body written by RequestParams.writeTo.
     */
    public RequestHandle post(String url, RequestParams params, AsyncResponseHandler handler) {
        return send("POST", url, params, handler);
    }

    private RequestHandle send(String method, String url, RequestParams params, AsyncResponseHandler handler) {
        Runnable request = () -> run(method, url, params, handler);
        if (handler.getUseSynchronousMode()) {
            // Everything, callbacks included, finishes before this returns, and the handle has no
            // future to cancel.
            request.run();
            return new RequestHandle(null);
        }
        // Stored on the handler so that isCancelled sees a cancel made through the returned
        // handle's future.
        handler.future = threadPool.submit(request);
        return new RequestHandle(handler.future);
    }

    /**
     * Start, then success or failure (or cancel), then finish; each attempt opens a new
     * connection.
     */
    private void run(String method, String url, RequestParams params, AsyncResponseHandler handler) {
        handler.sendStartMessage();
        int executionCount = 0;
        // The loop only repeats for retries: success breaks, and a failure breaks once
        // RetryHandler refuses; executionCount counts failed attempts, so the first failure passes
        // 1.
        while (!handler.isCancelled()) {
            try {
                connect(method, url, params, handler);
                break;
            } catch (IOException e) {
                if (handler.isCancelled()) {
                    break;
                }
                if (!retryHandler.shouldRetry(e, ++executionCount)) {
                    // No status was read, so the failure reports 0.
                    handler.sendFailureMessage(0, null, e);
                    break;
                }
            }
        }
        // Checked again after the loop so that a cancel during the last attempt still produces
        // onCancel; onFinish is sent on every path.
        if (handler.isCancelled()) {
            handler.sendCancelMessage();
        }
        handler.sendFinishMessage();
    }

    private void connect(String method, String url, RequestParams params, AsyncResponseHandler handler) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Fifteen seconds to connect and thirty between reads; a timeout surfaces as an
            // IOException and goes through the retry loop.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(method);
            if (params != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + params.getBoundary());
                // The body must be written before getResponseCode, since reading the status sends
                // the request.
                params.writeTo(connection);
            }
            int statusCode = connection.getResponseCode();
            // Error statuses carry their body, if any, in the error stream.
            InputStream inputStream = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // getErrorStream can be null when an error has no body, and an empty stream lets
            // onReadStream handle every status the same way.
            if (inputStream == null) {
                inputStream = new ByteArrayInputStream(new byte[0]);
            }
            // getContentLength is -1 when the length is unknown, and readStream then reports no
            // progress.
            handler.onReadStream(statusCode, connection.getContentLength(), inputStream);
        } finally {
            // Runs only after the handler has consumed the stream, since that stream belongs to
            // this connection.
            connection.disconnect();
        }
    }
}
