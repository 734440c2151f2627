/*
 * Keeps a list of TaskListeners, without duplicates by equals, and calls each from the activity's
 * onStart, onStop and onDestroy, after the superclass method has run. Listeners are called in the
 * order they were added; removing one takes it out of later calls.
 */
package com.belritro.recipe.libaray.cropimage;

import android.app.Activity;

import java.util.ArrayList;

/**
 * An activity that tells registered TaskListeners about its lifecycle: onStart and onStop as the
 * activity starts and stops, onComplete when it is destroyed.
 */
public class TaskHost extends Activity {

    /** Lifecycle hooks for work running on behalf of a TaskHost; each does nothing by default. */
    public static class TaskListener {
        public void onStart(TaskHost host) {
        }

        public void onStop(TaskHost host) {
        }

        public void onComplete(TaskHost host) {
        }
    }

    private final ArrayList<TaskListener> listeners = new ArrayList<>();

    public void addListener(TaskListener listener) {
        // contains uses equals, so a listener added twice is called once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(TaskListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Copied, because a listener may remove itself while being called.
        for (TaskListener listener : new ArrayList<>(listeners)) {
            listener.onStart(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Copied for the same reason as in onStart.
        for (TaskListener listener : new ArrayList<>(listeners)) {
            listener.onStop(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (TaskListener listener : new ArrayList<>(listeners)) {
            listener.onComplete(this);
        }
    }
}
