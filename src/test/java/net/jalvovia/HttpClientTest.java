/*
 * Tests the HTTP layer. It covers RequestParams' multipart output, FileResponseHandler releasing
 * its file, RetryHandler's retry rule, DiskCache expiry and trimming, and the callback order of
 * HttpClient for async, sync, error-status and refused requests. Recorder turns each callback into
 * a string and tags onStart with the kind of thread it ran on, so each test can compare a whole
 * sequence. The two live requests go to the API URL held in the recipe.api.url system property.
 * The other tests use a local HttpServer or no network at all.
 */
package net.jalvovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.belritro.recipe.Wait;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLException;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    /**
     * Null when the property is not set.
     */
    private static final String API = System.getProperty("recipe.api.url");

    /** Records the callbacks in order, with the thread kind each ran on. */
    static class Recorder extends TextResponseHandler {
        final List<String> events = new CopyOnWriteArrayList<>();
        String text;
        Throwable error;

        private String where() {
            // A thread with no looper, or any looper but the main one, counts as "worker".
            return Looper.myLooper() == Looper.getMainLooper() ? "main" : "worker";
        }

        @Override
        public void onStart() {
            events.add("start " + where());
        }

        @Override
        public void onFinish() {
            events.add("finish");
        }

        @Override
        public void onTextSuccess(int statusCode, String responseString) {
            // Keeps the body so the test can check its content after the call.
            text = responseString;
            events.add("success " + statusCode);
        }

        @Override
        public void onTextFailure(int statusCode, String responseString, Throwable e) {
            // Keeps both the body and the cause, so a failure without any response can be told
            // from one with a body.
            text = responseString;
            error = e;
            events.add("failure " + statusCode);
        }
    }

    @Test
    public void multipartBodyIsWrittenPartByPart() throws Exception {
        RequestParams params = new RequestParams();
        params.addStringParam("k", "a b");
        String boundary = params.getBoundary();
        // With true, a space in a value is encoded as %20.
        assertEquals("k=a%20b", params.toQueryString(true));
        // Each string part is a boundary line, a Content-Disposition header, a blank line, then
        // the value and CRLF; the body closes with the boundary between two pairs of dashes.
        String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"k\"\r\n\r\na b\r\n";
        assertEquals(head + "--" + boundary + "--\r\n", written(params));

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "part.txt");
        Files.write(file.toPath(), "DATA".getBytes());
        params.addFile("f", file);
        // A Byte[] stream part gets its key as its filename and the octet-stream type. The
        // expected output puts it before the file part, although the file was added first.
        params.getStreamParams().put("s", new Byte[]{'S'});
        String type = "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
        assertEquals(head + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"s\"; filename=\"s" + type
                + "S\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"f\"; filename=\""
                + file.getName() + type + "DATA\r\n--" + boundary + "--\r\n", written(params));
    }

    @Test
    public void fileDownloadLeavesNoFileOpen() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl.bin");
        FileResponseHandler handler = new FileResponseHandler(file) {
            public void onFileFailure(int statusCode, File file, Throwable error) {
            }

            public void onFileSuccess(int statusCode, File file) {
            }
        };
        // A declared length of 4 matches the four-byte stream.
        handler.readStream(4, new ByteArrayInputStream("DATA".getBytes()));
        assertEquals("DATA", new String(Files.readAllBytes(file.toPath())));
        int open = 0;
        // /proc/self/fd lists this process's open descriptors as links. Resolving each one and
        // matching it to the file counts any handle left open.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            open += fd.getCanonicalPath().equals(file.getCanonicalPath()) ? 1 : 0;
        }
        assertEquals(0, open);
    }

    private static String written(RequestParams params) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A connection whose connect() does nothing and whose output is the buffer, so writeTo's
        // bytes are captured without any network.
        params.writeTo(new URLConnection(new URL("http://localhost/")) {
            @Override
            public void connect() {
            }

            @Override
            public OutputStream getOutputStream() {
                return out;
            }
        });
        return out.toString("UTF-8");
    }

    @Test
    public void onlyNetworkErrorsAreRetriedUpToTheLimit() {
        // With a limit of 3, attempt 3 is still retried and attempt 4 is not.
        RetryHandler retry = new RetryHandler(3, 0);
        assertTrue(retry.shouldRetry(new ConnectException(), 3));
        assertFalse(retry.shouldRetry(new ConnectException(), 4));
        assertTrue(retry.shouldRetry(new UnknownHostException(), 1));
        // Connect and unknown-host errors are retried, while timeouts, SSL errors and plain
        // IOException are not.
        assertFalse(retry.shouldRetry(new SocketTimeoutException(), 1));
        assertFalse(retry.shouldRetry(new SSLException("x"), 1));
        assertFalse(retry.shouldRetry(new IOException(), 1));
    }

    @Test
    public void diskCacheHonoursMaxAgeOnlineAndTrimsOldFiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        long hour = 3600000;
        DiskCache.putCache(context, "v", "key");
        File file = DiskCache.getCacheFile(context, "key");
        assertEquals("v", DiskCache.getCachedValue(context, "key", hour));
        assertNull(DiskCache.getCachedValue(context, "missing", hour));

        file.setLastModified(System.currentTimeMillis() - 2 * hour);
        // A file two hours old with a one-hour max age is expired, while -1 skips the age check.
        assertNull(DiskCache.getCachedValue(context, "key", hour));
        assertEquals("v", DiskCache.getCachedValue(context, "key", -1));
        // A timestamp ahead of the clock counts as expired.
        file.setLastModified(System.currentTimeMillis() + hour);
        assertNull(DiskCache.getCachedValue(context, "key", 3 * hour));
        // Offline, stale text is still served.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, DiskCache treats the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        file.setLastModified(System.currentTimeMillis() - 2 * hour);
        assertEquals("v", DiskCache.getCachedValue(context, "key", hour));

        DiskCache.putCache(context, "fresh", "new");
        File oldDir = new File(file.getParentFile(), "oldDir");
        File keptDir = new File(file.getParentFile(), "keptDir");
        oldDir.mkdirs();
        keptDir.mkdirs();
        File oldInDir = new File(oldDir, "a");
        File newInDir = new File(keptDir, "b");
        oldInDir.createNewFile();
        newInDir.createNewFile();
        // Only the file inside oldDir is aged. After the trim, oldDir and the two-hour-old "key"
        // file are gone, while keptDir's new file and the fresh "new" entry stay.
        oldInDir.setLastModified(System.currentTimeMillis() - 2 * hour);
        DiskCache.trimOlderThan(context, hour);
        assertFalse(file.exists());
        assertFalse(oldDir.exists());
        assertTrue(newInDir.exists());
        assertEquals("fresh", DiskCache.getCachedValue(context, "new", hour));
    }

    @Test
    public void asyncPostDeliversOnMainAndSyncGetBeforeReturning() {
        HttpClient client = new HttpClient();
        RequestParams params = new RequestParams();
        params.addStringParam("method", "recipe_getRecipeList");
        params.addStringParam("pageSize", "1");
        Recorder async = new Recorder();
        // An async post: the callbacks come later, so the test polls for "finish".
        RequestHandle handle = client.post(API, params, async);
        Wait.until(() -> async.events.contains("finish"));
        assertEquals(List.of("start main", "success 200", "finish"), async.events);
        assertTrue(handle.isFinished());
        // With pageSize 1, the reply names one recipe and not the one fetched by id below.
        assertTrue(async.text.contains("冰糖雪梨"));
        assertFalse(async.text.contains("番茄炒蛋"));

        Recorder sync = new Recorder();
        sync.setUseSynchronousMode(true);
        RequestParams query = new RequestParams();
        query.addStringParam("method", "recipe_getRecipeInfo");
        query.addStringParam("id", "100001");
        // Sync mode runs every callback before get returns, so the events can be checked without
        // waiting.
        client.get(API, query, sync);
        assertEquals(List.of("start main", "success 200", "finish"), sync.events);
        assertTrue(sync.text.contains("番茄炒蛋"));
    }

    @Test
    public void errorStatusAndRefusedConnectionAreFailures() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "gone".getBytes();
            exchange.sendResponseHeaders(404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        int freePort;
        // Binds a free port and releases it at once, leaving a port that nothing listens on.
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        try {
            Recorder notFound = new Recorder();
            notFound.setUseSynchronousMode(true);
            new HttpClient().get("http://127.0.0.1:" + server.getAddress().getPort() + "/x", null, notFound);
            // A 404 goes to onTextFailure with the body's text.
            assertEquals(List.of("start main", "failure 404", "finish"), notFound.events);
            assertEquals("gone", notFound.text);

            Recorder refused = new Recorder();
            refused.setUseSynchronousMode(true);
            new HttpClient().get("http://127.0.0.1:" + freePort + "/", null, refused);
            // With no response at all the status is 0, the text is null and the error is the
            // ConnectException.
            assertEquals(List.of("start main", "failure 0", "finish"), refused.events);
            assertNull(refused.text);
            assertTrue(refused.error instanceof ConnectException);
        } finally {
            // Stops the server even when an assertion fails.
            server.stop(0);
        }
    }
}
