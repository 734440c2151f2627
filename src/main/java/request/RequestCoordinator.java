/*
 * Coordinates a primary image request and a thumbnail request for Glide. It implements Glide's
 * RequestCoordinator, to arbitrate between the two children, and Request, so it can itself sit
 * under a parent coordinator. Each child's status lives in fields guarded by the supplied lock.
 * begin starts the thumbnail and then the primary; a primary success clears an unfinished
 * thumbnail and is reported upward, and the can methods let the primary take over from the
 * thumbnail. setRequests must run before the other methods, which use both children without null
 * checks.
 */
package request;

import androidx.annotation.GuardedBy;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.Request;

public class RequestCoordinator implements com.bumptech.glide.request.RequestCoordinator, Request {

    /**
     * Supplied by the caller; every status read and write synchronizes on it.
     */
    private final Object lock;
    @Nullable
    private final com.bumptech.glide.request.RequestCoordinator parent;
    /**
     * Volatile because setRequests writes both children without taking the lock.
     */
    private volatile Request primaryRequest;
    private volatile Request thumbRequest;

    @GuardedBy("lock")
    private RequestState primaryStatus;

    @GuardedBy("lock")
    private RequestState thumbStatus;

    /**
     * Reset by clear. If thumbRequest.begin re-enters clear on the same thread (the lock is
     * reentrant), the primary step sees false and the primary is not started.
     */
    @GuardedBy("lock")
    private boolean isBeginning;

    /**
     * Both statuses start CLEARED, so isCleared reports true until begin runs.
     */
    public RequestCoordinator(Object lock, @Nullable com.bumptech.glide.request.RequestCoordinator parent) {
        thumbStatus = RequestState.CLEARED;
        primaryStatus = RequestState.CLEARED;
        this.lock = lock;
        this.parent = parent;
    }

    public void setRequests(Request primaryRequest, Request thumbRequest) {
        this.primaryRequest = primaryRequest;
        this.thumbRequest = thumbRequest;
    }

    @GuardedBy("lock")
    private boolean parentCanSetImage() {
        // Without a parent each permission is granted.
        return parent == null || parent.canSetImage(this);
    }

    @GuardedBy("lock")
    private boolean parentCanNotifyStatusChanged() {
        return parent == null || parent.canNotifyStatusChanged(this);
    }

    @GuardedBy("lock")
    private boolean parentCanNotifyCleared() {
        return parent == null || parent.canNotifyCleared(this);
    }

    @Override
    public boolean canNotifyCleared(Request request) {
        synchronized (lock) {
            // Only the primary may report a clear, and not while it is paused.
            return parentCanNotifyCleared() && request.equals(primaryRequest) && primaryStatus != RequestState.PAUSED;
        }
    }

    @Override
    public boolean isAnyResourceSet() {
        synchronized (lock) {
            // Either child holding a resource counts.
            return thumbRequest.isAnyResourceSet() || primaryRequest.isAnyResourceSet();
        }
    }

    @Override
    public void onRequestFailed(Request request) {
        synchronized (lock) {
            // Any request other than the primary is treated as the thumbnail. A thumbnail failure
            // is only recorded, while a primary failure is forwarded to the parent.
            if (!request.equals(primaryRequest)) {
                thumbStatus = RequestState.FAILED;
                return;
            } else {
                primaryStatus = RequestState.FAILED;
            }
            if (parent != null) {
                parent.onRequestFailed(this);
            }
        }
    }

    @Override
    public void clear() {
        synchronized (lock) {
            isBeginning = false;
            primaryStatus = thumbStatus = RequestState.CLEARED;
            thumbRequest.clear();
            primaryRequest.clear();
        }
    }

    @Override
    public boolean isEquivalentTo(Request other) {
        boolean equivalent = false;
        if (other instanceof RequestCoordinator) {
            RequestCoordinator that = (RequestCoordinator)other;
            // Compares each child null-safely; only another RequestCoordinator whose primary and
            // thumbnail are both equivalent matches.
            if ((this.primaryRequest == null ? that.primaryRequest == null : this.primaryRequest.isEquivalentTo(that.primaryRequest)) && (this.thumbRequest == null ? that.thumbRequest == null : this.thumbRequest.isEquivalentTo(that.thumbRequest))) {
                equivalent = true;
            }
        }
        return equivalent;
    }

    @Override
    public void begin() {
        synchronized (lock) {
            isBeginning = true;
            try {
                // The thumbnail is skipped once the primary has succeeded or while the thumbnail
                // is already running. Example: after pause both are PAUSED, so begin restarts
                // both; with the primary at SUCCESS, only the primary is begun again.
                if (primaryStatus != RequestState.SUCCESS && thumbStatus != RequestState.RUNNING) {
                    thumbStatus = RequestState.RUNNING;
                    thumbRequest.begin();
                }
                if (isBeginning && primaryStatus != RequestState.RUNNING) {
                    primaryStatus = RequestState.RUNNING;
                    primaryRequest.begin();
                }
            } finally {
                isBeginning = false;
            }
        }
    }

    @Override
    public void onRequestSuccess(Request request) {
        synchronized (lock) {
            // A thumbnail success stays local. A primary success is forwarded, and then a
            // thumbnail that has neither succeeded nor failed is cleared, since its result is no
            // longer needed.
            if (request.equals(thumbRequest)) {
                thumbStatus = RequestState.SUCCESS;
                return;
            } else {
                primaryStatus = RequestState.SUCCESS;
            }
            if (parent != null) {
                parent.onRequestSuccess(this);
            }
            if (thumbStatus != RequestState.SUCCESS && thumbStatus != RequestState.FAILED) {
                thumbRequest.clear();
            }
        }
    }

    @Override
    public boolean isCleared() {
        synchronized (lock) {
            // isCleared, isRunning and isComplete all reflect only the primary's status.
            return primaryStatus == RequestState.CLEARED;
        }
    }

    @Override
    public boolean canSetImage(Request request) {
        synchronized (lock) {
            // The primary may always set its image, subject to the parent. The thumbnail may set
            // one only until the primary succeeds.
            return parentCanSetImage() && (request.equals(primaryRequest) || primaryStatus != RequestState.SUCCESS);
        }
    }

    @Override
    public com.bumptech.glide.request.RequestCoordinator getRoot() {
        synchronized (lock) {
            return parent != null ? parent.getRoot() : this;
        }
    }

    @Override
    public boolean canNotifyStatusChanged(Request request) {
        synchronized (lock) {
            // Only the primary is allowed, and only while neither child has set a resource; once a
            // thumbnail is shown, the primary's status changes are not notified.
            return parentCanNotifyStatusChanged() && request.equals(primaryRequest) && !isAnyResourceSet();
        }
    }

    @Override
    public boolean isRunning() {
        synchronized (lock) {
            return primaryStatus == RequestState.RUNNING;
        }
    }

    @Override
    public boolean isComplete() {
        synchronized (lock) {
            return primaryStatus == RequestState.SUCCESS;
        }
    }

    @Override
    public void pause() {
        synchronized (lock) {
            // Finished children keep their SUCCESS or FAILED status; only unfinished ones are
            // marked PAUSED and paused.
            if (thumbStatus != RequestState.SUCCESS && thumbStatus != RequestState.FAILED) {
                thumbStatus = RequestState.PAUSED;
                thumbRequest.pause();
            }
            if (primaryStatus != RequestState.SUCCESS && primaryStatus != RequestState.FAILED) {
                primaryStatus = RequestState.PAUSED;
                primaryRequest.pause();
            }
        }
    }
}
