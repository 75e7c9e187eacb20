/*
 * On an exception callback, passes the activity to b.c.a.b.a_2.d, then logs user_rate_in_app_fail
 * with an empty bundle. The exception itself is not read.
 */
package app.ui;

import android.os.Bundle;

import app.main.AdManager;

import com.dallarel.MainActivity;

public final class ReviewFlowFailListener implements b.b.b.d.a.g.b_2 {
    public final MainActivity activity;

    public ReviewFlowFailListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Exception it) {
        b.c.a.b.a_2.d(activity);
        AdManager.getInstance(activity).analytics.a("user_rate_in_app_fail", new Bundle());
    }
}
