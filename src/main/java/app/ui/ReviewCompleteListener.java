/*
 * Logs the user_rate_in_app_complete event with an empty bundle whenever it is invoked, using the
 * launcher's activity. The task result is not read.
 */
package app.ui;

import android.os.Bundle;

import app.main.AdManager;

public class ReviewCompleteListener implements b.b.b.d.a.g.a_2<Void> {
    public final ReviewLaunchListener launcher;

    public ReviewCompleteListener(ReviewLaunchListener launcher) {
        this.launcher = launcher;
    }

    @Override
    public void a(b.b.b.d.a.g.p<Void> task) {
        AdManager.getInstance(launcher.activity).analytics.a("user_rate_in_app_complete", new Bundle());
    }
}
