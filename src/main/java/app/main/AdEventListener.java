package app.main;

import android.util.Log;

import app.billing.BillingManager;

/**
 * Billing events for AdManager: purchases known, product details loaded, billing errors.
 */
public class AdEventListener implements BillingManager.BillingListener {

    private static final String TAG = "AdEventListener";

    public AdManager adManager;

    public AdEventListener(AdManager adManager) {
        this.adManager = adManager;
    }

    /**
     * Purchases are known. A verified one has set proDialogShown, which makes the user Pro.
     */
    public void onAdLoaded() {
        if (adManager.proDialogShown && !adManager.isPro) {
            adManager.isPro = true;
            // Billing may answer before the screen has set its listener.
            if (adManager.proStatusListener != null) {
                adManager.proStatusListener.onProStatusChanged();
            }
        }
    }

    public void onError(int responseCode) {
        Log.w(TAG, "Billing error, response code " + responseCode);
    }

    public void onBillingReady() {
        Log.i(TAG, "Subscription details loaded");
    }
}
