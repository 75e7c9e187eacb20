/*
 * Sends analytics events with an empty parameter bundle through the tracker held by AdManager;
 * logClick and logError pass straight to logEvent, so all three log the same way.
 */
package app.analytics;

import android.os.Bundle;

import app.main.AdManager;

import com.dallarel.MainActivity;

/**
 * Logs named events without parameters to the app's analytics.
 */
public class AnalyticsLogger {

    public static void logEvent(MainActivity activity, String event) {
        AdManager.getInstance(activity).analytics.logEvent(event, new Bundle());
    }

    public static void logClick(MainActivity activity, String event) {
        logEvent(activity, event);
    }

    public static void logError(MainActivity activity, String event) {
        logEvent(activity, event);
    }
}
