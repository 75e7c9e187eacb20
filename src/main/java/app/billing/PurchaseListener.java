/*
 * Handles the result for one purchase. When the result code is 0, it marks the user as Pro on the
 * AdManager reached through the billing listener, notifies the Pro status listener, stores the
 * flag in the "PREFERENCE" shared preferences and subscribes to Pro push messages.
 */
package app.billing;

import b.a.a.a.b_2;
import b.a.a.a.g_2;
import b.a.a.a.h_2;

import app.main.AdEventListener;
import app.main.AdManager;

import com.dallarel.util.CustomFirebaseMessagingService;

public class PurchaseListener implements b_2 {
    public final BillingManager manager;
    public final h_2 purchase;

    public PurchaseListener(BillingManager manager, h_2 purchase) {
        this.manager = manager;
        this.purchase = purchase;
    }

    @Override
    public void a(g_2 result) {
        if (result.a == 0) {
            BillingManager.BillingListener billingListener = manager.listener;
            purchase.c.optString("productId");
            // Purchase acknowledged: switch the user to Pro
            AdEventListener eventListener = (AdEventListener) billingListener;
            AdManager adManager = eventListener.adManager;
            adManager.isPro = true;
            adManager.proStatusListener.onProStatusChanged();
            CustomFirebaseMessagingService.setProUser(true, eventListener.adManager.context.getSharedPreferences("PREFERENCE", 0));
            BillingManager.subscribeToProPush(eventListener.adManager.context);
        }
    }
}
