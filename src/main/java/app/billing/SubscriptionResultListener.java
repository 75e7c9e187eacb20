/*
 * Logs a finished task's outcome as an analytics event: "push_pro_subscribed" when the task's d()
 * check is true, otherwise "push_pro_subscribe_failed", each with an empty bundle.
 */
package app.billing;

import android.os.Bundle;

import app.main.AdManager;

import b.b.b.b.k.c_2;
import b.b.b.b.k.g_2;

public class SubscriptionResultListener implements c_2<Void> {

    public final BillingManager manager;

    public SubscriptionResultListener(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void a(g_2<Void> task) {
        if (!task.d()) {
            AdManager.getInstance(manager.context).analytics.logEvent("push_pro_subscribe_failed", new Bundle());
        } else {
            AdManager.getInstance(manager.context).analytics.logEvent("push_pro_subscribed", new Bundle());
        }
    }
}
