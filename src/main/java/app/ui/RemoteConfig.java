/*
 * Holds app settings as volatile fields that start from hard-coded defaults and are overwritten
 * once a remote fetch completes. The constructor sets the defaults, obtains the config object,
 * applies its settings and then starts loadConfig. The async callback copies each key into its
 * field, sets configLoaded and notifies the listener. Readers can use the fields at any time and
 * see the defaults until then. Any exception during setup leaves the defaults in place, and no
 * callback follows.
 */
package app.ui;

import android.util.Log;

import app.main.AdManager.ConfigCallback;

import java.util.Date;

public class RemoteConfig {
    public RemoteConfigListener listener;

    /**
     * Becomes true only after the fetch callback has assigned all the fields below. False means
     * the fields still hold the constructor defaults.
     */
    public volatile boolean configLoaded;
    /**
     * These fields are volatile so that threads reading them see the values written by the fetch
     * callback.
     */
    public volatile boolean inAppReviewEnabled;
    public volatile boolean notificationsEnabled;
    public volatile long layersProThreshold;
    public volatile boolean proOverEnabled;
    public volatile long proOverCounter;
    public volatile boolean proAfterIntroEnabled;
    public volatile long rateCountThreshold;
    public volatile boolean proOverLotRacialImage;
    public volatile boolean watermarkWaitEnabled;
    public volatile long watermarkWaitInterval;
    public volatile boolean feedbackStarsEnabled;
    public volatile boolean feedbackStarsFiveEnabled;
    public volatile boolean lockStickersEnabled;
    public volatile long lockStickersPercent;
    public volatile boolean tooltipFiltersEnabled;
    public volatile boolean introProOverEnabled;
    public volatile long searchLimitTimeThreshold;
    public volatile boolean applyFiltersLocked;
    public volatile long showProForLoyalUsersTimeSeconds;
    /**
     * nativeAdRetries gets no default in the constructor, so it reads 0 until a fetch completes.
     */
    public volatile long nativeAdRetries;
    public volatile boolean proButtonAnimationEnabled;
    public volatile boolean proPricesMonthEnabled;
    public volatile boolean tryFreeEnabled;
    public volatile boolean proBackDisabled;
    public volatile boolean bannerEnabled;
    public volatile boolean proCloseTimerEnabled;
    public volatile long proCloseTimerTimeout;
    public volatile long priceRetryWaitCount;
    public volatile long priceRetryWaitMillis;
    public volatile boolean proImmersiveModeEnabled;
    public volatile long notificationsFrequency;
    public volatile boolean userCanceledDialogEnabled;
    public volatile boolean galleryProEnabled;
    public volatile boolean confirmExitPurchaseEnabled;

    public b.b.c.s.f_2 remoteConfig;

    public RemoteConfig(RemoteConfigListener listener) {
        // The int maximum is widened to long, so before loading layersProThreshold is 2147483647.
        this.layersProThreshold = Integer.MAX_VALUE;
        this.proOverEnabled = true;
        this.proOverCounter = 100000;
        this.proAfterIntroEnabled = true;
        this.rateCountThreshold = 6L;
        this.proOverLotRacialImage = false;
        this.watermarkWaitEnabled = false;
        this.watermarkWaitInterval = 7L;
        this.feedbackStarsEnabled = true;
        this.feedbackStarsFiveEnabled = true;
        this.lockStickersEnabled = true;
        this.lockStickersPercent = 50L;
        this.tooltipFiltersEnabled = true;
        this.introProOverEnabled = true;
        this.searchLimitTimeThreshold = 5L;
        this.applyFiltersLocked = true;
        this.showProForLoyalUsersTimeSeconds = 3600L;
        this.proButtonAnimationEnabled = true;
        this.proPricesMonthEnabled = true;
        this.tryFreeEnabled = false;
        this.proBackDisabled = true;
        this.bannerEnabled = true;
        this.inAppReviewEnabled = false;
        this.proCloseTimerEnabled = false;
        this.proCloseTimerTimeout = 6000L;
        this.priceRetryWaitCount = 3L;
        this.priceRetryWaitMillis = 1000L;
        this.proImmersiveModeEnabled = false;
        this.notificationsEnabled = true;
        this.notificationsFrequency = 24L;
        this.userCanceledDialogEnabled = false;
        this.galleryProEnabled = false;
        this.confirmExitPurchaseEnabled = true;
        // listener must be an AdManager.ConfigCallback, because the fetch callback casts it to
        // that type.
        this.listener = listener;
        try {
            // The time is taken before setup, so the logged load time covers both setup and the
            // fetch.
            long nowTime = System.currentTimeMillis();
            b.b.c.c_2 firebaseApp = b.b.c.c_2.f();
            firebaseApp.a();
            this.remoteConfig = firebaseApp.d.a(b.b.c.s.j_2.class).a();

            b.b.c.s.g_2.b_2 settingsBuilder = new b.b.c.s.g_2.b_2();
            settingsBuilder.b_4 = 3600L;
            b.b.c.s.g_2 settings = new b.b.c.s.g_2(settingsBuilder, null);
            b.b.b.b.d.p.e_2.a(this.remoteConfig.b_4, new b.b.c.s.e_2(this.remoteConfig, settings));


            // loadConfig needs remoteConfig to be set above, since it reads that object's fields f
            // and b_4.
            this.loadConfig(nowTime);
        } catch (Exception e) {
            // On failure the defaults above stay in use
        }
    }

    /**
     * Computes the fetch interval from values stored in the handler's preferences. It then chains
     * the fetch and further steps on the handler and on the config's b_4, and ends with a callback
     * that updates the fields.
     */
    public final void loadConfig(long nowTime) {
        b.b.c.s.f_2 remoteConfig = this.remoteConfig;
        b.b.c.s.l.k fetchHandler = remoteConfig.f;
        long minimumFetchInterval = fetchHandler.h.a.getLong("minimum_fetch_interval_in_seconds", b.b.c.s.l.k.j);
        // A stored developer-mode flag forces 0. Otherwise the stored minimum is used, falling
        // back to the handler's constant j when no value is stored.
        long fetchInterval = fetchHandler.h.a.getBoolean("is_developer_mode_enabled", false) ? 0L : minimumFetchInterval;
        fetchHandler.f.b().b(fetchHandler.c, task -> b.b.c.s.l.k.a(fetchHandler, fetchInterval, task))
                .a(b.b.c.s.d_2.a)
                .a(remoteConfig.b_4, new b.b.c.s.b_2(remoteConfig))
                .a(new b.b.b.b.k.c_2<Boolean>() {
            @Override
            public void a(b.b.b.b.k.g_2<Boolean> payload) {
                // When d() is false no field changes, configLoaded keeps its value and the
                // listener is not called.
                if (payload.d()) {
                    // Each key overwrites its default. a() is used for the boolean fields and b()
                    // for the long fields.
                    RemoteConfig.this.layersProThreshold =  RemoteConfig.this.remoteConfig.b("layers_pro_threshold");
                    RemoteConfig.this.proOverEnabled =  RemoteConfig.this.remoteConfig.a("pro_over_enabled");
                    RemoteConfig.this.proOverCounter =  RemoteConfig.this.remoteConfig.b("pro_over_counter");
                    RemoteConfig.this.proAfterIntroEnabled =  RemoteConfig.this.remoteConfig.a("pro_after_intro_enabled");
                    RemoteConfig.this.rateCountThreshold =  RemoteConfig.this.remoteConfig.b("rate_count_threshold");
                    RemoteConfig.this.proOverLotRacialImage =  RemoteConfig.this.remoteConfig.a("pro_over_lot_racial_image");
                    RemoteConfig.this.watermarkWaitEnabled =  RemoteConfig.this.remoteConfig.a("watermark_wait_enabled");
                    RemoteConfig.this.watermarkWaitInterval =  RemoteConfig.this.remoteConfig.b("watermark_wait_interval");
                    RemoteConfig.this.feedbackStarsEnabled =  RemoteConfig.this.remoteConfig.a("feedback_stars_enabled");
                    RemoteConfig.this.feedbackStarsFiveEnabled =  RemoteConfig.this.remoteConfig.a("feedback_stars_five_enabled");
                    RemoteConfig.this.lockStickersEnabled =  RemoteConfig.this.remoteConfig.a("lock_stickers_enabled");
                    RemoteConfig.this.lockStickersPercent =  RemoteConfig.this.remoteConfig.b("lock_stickers_percent");
                    RemoteConfig.this.tooltipFiltersEnabled =  RemoteConfig.this.remoteConfig.a("tooltip_filters_enabled");
                    RemoteConfig.this.introProOverEnabled =  RemoteConfig.this.remoteConfig.a("intro_pro_over_enabled");
                    RemoteConfig.this.searchLimitTimeThreshold =  RemoteConfig.this.remoteConfig.b("search_limit_time_threshold");
                    RemoteConfig.this.applyFiltersLocked =  RemoteConfig.this.remoteConfig.a("apply_filters_locked");
                    RemoteConfig.this.showProForLoyalUsersTimeSeconds =  RemoteConfig.this.remoteConfig.b("show_pro_for_loyal_users_time_seconds");
                    RemoteConfig.this.nativeAdRetries = RemoteConfig.this.remoteConfig.b("native_ad_load_retries");
                    RemoteConfig.this.proButtonAnimationEnabled = RemoteConfig.this.remoteConfig.a("pro_button_animation_enabled");
                    RemoteConfig.this.proPricesMonthEnabled = RemoteConfig.this.remoteConfig.a("pro_prices_month_enabled");
                    RemoteConfig.this.tryFreeEnabled = RemoteConfig.this.remoteConfig.a("try_free_enabled");
                    RemoteConfig.this.proBackDisabled = RemoteConfig.this.remoteConfig.a("pro_back_disabled");
                    RemoteConfig.this.bannerEnabled = RemoteConfig.this.remoteConfig.a("banner_enabled");
                    RemoteConfig.this.inAppReviewEnabled = RemoteConfig.this.remoteConfig.a("in_app_review_enabled");
                    RemoteConfig.this.proCloseTimerEnabled = RemoteConfig.this.remoteConfig.a("pro_close_timer_enabled");
                    RemoteConfig.this.proCloseTimerTimeout = RemoteConfig.this.remoteConfig.b("pro_close_timer_timeout");
                    RemoteConfig.this.priceRetryWaitCount = RemoteConfig.this.remoteConfig.b("price_retry_wait_count");
                    RemoteConfig.this.priceRetryWaitMillis = RemoteConfig.this.remoteConfig.b("price_retry_wait_millis");
                    RemoteConfig.this.proImmersiveModeEnabled = RemoteConfig.this.remoteConfig.a("pro_immersive_mode_enabled");
                    RemoteConfig.this.notificationsEnabled = RemoteConfig.this.remoteConfig.a("notifications_enabled");
                    RemoteConfig.this.notificationsFrequency = RemoteConfig.this.remoteConfig.b("notifications_frequency");
                    RemoteConfig.this.userCanceledDialogEnabled = RemoteConfig.this.remoteConfig.a("user_canceled_dialog_enabled");
                    RemoteConfig.this.galleryProEnabled =  RemoteConfig.this.remoteConfig.a("gallery_pro_enabled");
                    RemoteConfig.this.confirmExitPurchaseEnabled = RemoteConfig.this.remoteConfig.a("confirm_exit_purchase_enabled");

                    // Set before the listener is notified, so the listener already sees
                    // configLoaded as true.
                    RemoteConfig.this.configLoaded = true;
                    ((ConfigCallback) RemoteConfig.this.listener).onConfigLoaded();

                    // Example: a config constructed at 1000 ms and completed at 1350 ms logs
                    // "config loaded: 350".
                    long loadTime = System.currentTimeMillis() - nowTime;
                    Log.i("CONFIG", "config loaded: " + loadTime);
                    Log.i("CONFIG", "loaded time: " + new Date());
                }
            }
        });
    }

    /**
     * Has no methods. The callback casts to ConfigCallback, so implementing only this interface is
     * not enough.
     */
    public interface RemoteConfigListener {
    }
}
