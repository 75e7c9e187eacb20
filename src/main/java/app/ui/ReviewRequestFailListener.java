/*
 * Same steps as ReviewFlowFailListener, but the activity is reached through the launcher: calls
 * b.c.a.b.a_2.d, then logs user_rate_in_app_fail.
 */
package app.ui;

import android.os.Bundle;

import app.main.AdManager;

public class ReviewRequestFailListener implements b.b.b.d.a.g.b_2 {
    public final ReviewLaunchListener launcher;

    public ReviewRequestFailListener(ReviewLaunchListener launcher) {
        this.launcher = launcher;
    }

    @Override
    public void a(Exception e) {
        b.c.a.b.a_2.d(launcher.activity);
        AdManager.getInstance(launcher.activity).analytics.a("user_rate_in_app_fail", new Bundle());
    }
}
