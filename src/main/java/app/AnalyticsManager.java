package app;

import android.content.Context;

import app.main.AdManager;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Gives access to the app's analytics tracker, the same one AdManager holds.
 */
public class AnalyticsManager {
    private static AnalyticsManager instance;

    public FirebaseAnalytics tracker;

    public static AnalyticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsManager();
            instance.tracker = AdManager.getInstance(context).analytics;
        }
        return instance;
    }
}
