/*
 * Answers cancelled and finished by asking the request's future; a null future counts as finished
 * and never as cancelled.
 */
package net.jalvovia;

import java.util.concurrent.Future;

/**
 * The state of one request sent by HttpClient. A request run synchronously has no future and is
 * already finished when its handle is made.
 */
public class RequestHandle {
    private final Future<?> future;

    RequestHandle(Future<?> future) {
        this.future = future;
    }

    public boolean isCancelled() {
        return future != null && future.isCancelled();
    }

    public boolean isFinished() {
        return future == null || future.isDone();
    }
}
