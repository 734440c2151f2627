/*
 * Keeps one lazily created, process-wide list of activities in the order they were pushed, and
 * treats the last one pushed as the top. finishActivity finishes an activity unless it is already
 * finishing, then drops it from the list.
 */
package app.attrs;

import android.app.Activity;

import java.util.Vector;

public class ActivityStack {

    private Vector<Activity> activities;

    private ActivityStack() {

    }

    public Activity getTopActivity() {
        if (activities != null && activities.size() > 0) {
            // Returns null before any push, or once the list is empty again.
            return activities.elementAt(activities.size() - 1);
        } else {
            return null;
        }
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
            activities.remove(activity);
        }
    }

    public void pushActivity(Activity activity) {
        if (activities == null) {
            activities = new Vector<Activity>();
        }
        activities.add(activity);
    }

    private static ActivityStack instance;

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

}
