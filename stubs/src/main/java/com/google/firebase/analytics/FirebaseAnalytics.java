// Stand-in for Firebase Analytics' FirebaseAnalytics: no analytics service here, so each event is
// written to the log (android.util.Log) instead of being sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", "event " + name + " " + params);
    }

    /**
     * The shortened name some callers use for logEvent.
     */
    public void a(String name, Bundle params) {
        logEvent(name, params);
    }
}
