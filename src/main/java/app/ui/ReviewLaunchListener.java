/*
 * Handles the task that yields a ReviewInfo. With a result, it launches the review flow on the
 * activity, logs the launch and attaches ReviewCompleteListener and ReviewRequestFailListener to
 * the flow task.
 */
package app.ui;

import android.os.Bundle;

import app.main.AdManager;

import com.google.android.play.core.review.ReviewInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dallarel.MainActivity;

public final class ReviewLaunchListener implements b.b.b.d.a.g.a_2<ReviewInfo> {
    public final MainActivity activity;
    public final b.b.b.d.a.e.c_2 reviewManager;

    public ReviewLaunchListener(MainActivity activity, b.b.b.d.a.e.c_2 reviewManager) {
        this.activity = activity;
        this.reviewManager = reviewManager;
    }

    @Override
    public void a(b.b.b.d.a.g.p<ReviewInfo> task) {
        // Each path that cannot launch ends in b.c.a.b.a_2.d with the activity: a task whose f()
        // is false, a null ReviewInfo, or an exception.
        if (task.f()) {
            ReviewInfo reviewInfo = task.d();
            if (reviewInfo == null) {
                b.c.a.b.a_2.d(this.activity);
                return;
            }
            try {
                b.b.b.d.a.g.p<Void> flow = reviewManager.a(this.activity, reviewInfo);
                AdManager.getInstance(this.activity).analytics.a("user_rate_in_app_launch", new Bundle());
                flow.a(new ReviewCompleteListener(this));
                flow.a(b.b.b.d.a.g.d_2.a, new ReviewRequestFailListener(this));
            } catch (Exception e) {
                // The exception is recorded before that same call. Because the launch event is
                // logged before the listeners are attached, it may already have been sent.
                FirebaseCrashlytics.getInstance().recordException(e);
                b.c.a.b.a_2.d(this.activity);
            }
        } else {
            b.c.a.b.a_2.d(this.activity);
        }
    }
}
