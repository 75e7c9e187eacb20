package app.main;

import android.content.Context;

import app.billing.BillingManager;
import app.billing.SubscriptionProducts;
import app.ui.RemoteConfig;

import b.a.a.a.j_2;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * App-wide holder of analytics, remote config and billing, and of the user's Pro state. Built once
 * on the application context.
 */
public class AdManager {

    private static AdManager instance;

    public Context context;
    public FirebaseAnalytics analytics;
    /**
     * One config object under both names the callers use.
     */
    public RemoteConfig config;
    public RemoteConfig remoteConfig;
    /**
     * Null while the manager is being built.
     */
    public BillingManager purchaseManager;
    public volatile boolean isPro;
    /**
     * Set by BillingManager once a verified and acknowledged purchase is found.
     */
    public volatile boolean proDialogShown;
    public ProStatusListener proStatusListener;

    public interface ConfigCallback extends RemoteConfig.RemoteConfigListener {
        void onConfigLoaded();
    }

    public interface ProStatusListener {
        void onProStatusChanged();
    }

    private AdManager(Context context) {
        this.context = context;
        this.analytics = FirebaseAnalytics.getInstance(context);
        // Callers read the config fields when they need them, so a new fetch has nothing to refresh.
        this.remoteConfig = new RemoteConfig((ConfigCallback) () -> { });
        this.config = this.remoteConfig;
    }

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context.getApplicationContext());
            // Created after the instance is stored, because billing callbacks look it up again.
            instance.purchaseManager = new BillingManager(new AdEventListener(instance), instance.context);
        }
        return instance;
    }

    /**
     * Gets ready for the next ad. No ad network is reachable here, so nothing is preloaded beyond
     * the manager itself.
     */
    public static void warmUp(Context context) {
        getInstance(context);
    }

    /**
     * Monthly plans are offered while the config enables month prices, weekly ones otherwise.
     */
    public boolean isAdsAllowed() {
        return !remoteConfig.proPricesMonthEnabled;
    }

    /**
     * A discount runs while the store lists the .sale variant of the offered plan.
     */
    public boolean isDiscountActive() {
        return purchaseManager.skuDetailsMap.containsKey(SubscriptionProducts.productIds[planIndex() + 1]);
    }

    /**
     * Details of the product the Pro screens sell; null until billing has loaded them.
     */
    public j_2 getPurchaseProduct() {
        return purchaseManager.skuDetailsMap.get(SubscriptionProducts.productIds[planIndex() + (isDiscountActive() ? 1 : 0)]);
    }

    // Index of the plan in SubscriptionProducts.productIds: weekly at 0, monthly at 2, each
    // followed by its .sale variant.
    private int planIndex() {
        return isAdsAllowed() ? 0 : 2;
    }
}
