/*
 * Lazily created single wrapper over Firebase Analytics that logs named events with no parameters,
 * with one string parameter, or with a caller's Bundle.
 */
package app.attrs;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.belritro.recipe.MyApplication;

public class Analytics {
    private static Analytics instance = null;
    private FirebaseAnalytics firebaseAnalytics = null;

    private Analytics() {
        // Reads the application instance, so MyApplication.instance must be set before the first
        // getInstance call.
        firebaseAnalytics = FirebaseAnalytics.getInstance(MyApplication.instance);
    }

    public synchronized static Analytics getInstance() {
        if (instance == null)
            instance = new Analytics();

        return instance;
    }

    public void logEvent(String event) {
        // A null bundle logs the event without parameters.
        this.firebaseAnalytics.logEvent(event, null);
    }

    public void logEventWithParam(String event, String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);

        this.logEventWithBundle(event, bundle);
    }

    public void logEventWithBundle(String event, Bundle bundle) {
        this.firebaseAnalytics.logEvent(event, bundle);
    }
}
