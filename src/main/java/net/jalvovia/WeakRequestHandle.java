/*
 * Holds a request handle weakly so that tracking it does not keep it alive; a collected handle
 * counts as both cancelled and finished.
 */
package net.jalvovia;

import java.lang.ref.WeakReference;

public class WeakRequestHandle {
    private final WeakReference<RequestHandle> handleRef;

    public WeakRequestHandle(RequestHandle handle) {
        this.handleRef = new WeakReference<>(handle);
    }

    public boolean isCancelled() {
        RequestHandle handle = this.handleRef.get();
        return handle == null || handle.isCancelled();
    }

    public boolean isFinished() {
        RequestHandle handle = this.handleRef.get();
        return handle == null || handle.isFinished();
    }

    /**
     * Clears the reference once done, so later calls keep reporting done without holding the
     * handle.
     */
    public boolean releaseIfDone() {
        boolean isDone = isCancelled() || isFinished();
        if (isDone) {
            this.handleRef.clear();
        }
        return isDone;
    }
}
