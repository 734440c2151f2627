/*
 * Decides from the attempt count and the exception type whether a failed I/O attempt should be
 * retried, and waits the configured delay before allowing a retry.
 */
package net.jalvovia;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;

import javax.net.ssl.SSLException;

class RetryHandler {
    /**
     * Static and shared by every instance; isInstance matching means subclasses such as
     * ConnectException also count as retryable.
     */
    private static final HashSet<Class<?>> retryExceptions = new HashSet<>();
    private static final HashSet<Class<?>> fatalExceptions = new HashSet<>();
    private final int maxRetries;
    private final int retryDelayMs;

    public RetryHandler(int maxRetries, int delay) {
        this.maxRetries = maxRetries;
        this.retryDelayMs = delay;
    }

    static {
        retryExceptions.add(UnknownHostException.class);
        retryExceptions.add(SocketException.class);
        fatalExceptions.add(InterruptedIOException.class);
        fatalExceptions.add(SSLException.class);
    }

    protected boolean matchesAny(HashSet<Class<?>> set, Throwable error) {
        for (Class<?> type : set) {
            if (type.isInstance(error)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example with maxRetries 3: an UnknownHostException at count 3 sleeps retryDelayMs and
     * returns true, while at count 4 it returns false. The sleep blocks the calling thread.
     */
    public boolean shouldRetry(IOException e, int count) {
        boolean result = false;
        if (count <= this.maxRetries) {
            if (matchesAny(retryExceptions, e)) {
                result = true;
            } else {
                matchesAny(fatalExceptions, e);
            }
        }
        if (result) {
            SystemClock.sleep(this.retryDelayMs);
        } else {
            e.printStackTrace();
        }
        return result;
    }
}
