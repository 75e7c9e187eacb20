package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProxyBillingActivity;
import com.dallarel.MainActivity;
import com.dallarel.R;
import com.dallarel.ui.dialog.Pro;
import com.dallarel.util.CustomFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.main.AdEventListener;
import app.main.AdManager;
import app.ui.RemoteConfig;
import app.util.AppHelper;
import b.a.a.a.g_2;
import b.a.a.a.h_2;
import b.a.a.a.w;

/**
 * Job: the Pro subscription screens and the purchase flow, against the billing stand-in, which
 * connects, finds no purchase, lists the plans of its catalogue and ends every buy flow with the
 * user cancelled. Where a test needs a purchase result, it puts it in itself.
 */
@RunWith(RobolectricTestRunner.class)
public class ProSubscriptionTest {

    private static final String WEEKLY = "com.dallarel.pro.weekly.trial";
    private static final String MONTHLY = "com.dallarel.pro.monthly.trial";

    private MainActivity activity;
    private AdManager adManager;
    // SKUs that reached BillingManager.launchPurchaseFlow (see recordPurchases).
    private final List<String> launched = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // AdManager is a process-wide singleton; each test starts as a new process would.
        Field instance = AdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The Pro screens' buttons pulse for ever: frames run only when the clock moves.
        ShadowChoreographer.setPaused(true);
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFERENCES, Context.MODE_PRIVATE)
                .edit().putBoolean("intro_shown", true).commit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idle();
        adManager = AdManager.getInstance(activity);
    }

    // With the frames paused, a pending layout holds back the main looper's messages until the
    // next frame, so the clock is moved on frame by frame.
    private static void idle() {
        for (int frame = 0; frame < 10; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private DialogFragment dialog(String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static boolean showing(DialogFragment fragment) {
        return fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing();
    }

    private void click(DialogFragment fragment, int id) {
        fragment.getDialog().findViewById(id).performClick();
        idle();
    }

    // The user's way in from the exit confirmation's purchase promo.
    private Pro openProFromExitPromo() {
        activity.getPhotoChooserDialog().getDialog().onBackPressed();
        idle();
        click(dialog("confirm_exit"), R.id.subscribe_over_start);
        Pro pro = (Pro) dialog("pro");
        assertTrue(showing(pro));
        return pro;
    }

    // A billing manager that notes each SKU handed to launchPurchaseFlow, then runs the real flow.
    private void recordPurchases() {
        BillingManager.CancelCallback cancelCallback = adManager.purchaseManager.cancelCallback;
        adManager.purchaseManager = new BillingManager(new AdEventListener(adManager), adManager.context) {
            @Override
            public void launchPurchaseFlow(Activity from, String sku) {
                launched.add(sku);
                super.launchPurchaseFlow(from, sku);
            }
        };
        adManager.purchaseManager.cancelCallback = cancelCallback;
        idle();
    }

    private static g_2 result(int code) {
        g_2.a_2 builder = g_2.a();
        builder.a = code;
        return builder.a();
    }

    private void assertUnpaid() {
        assertFalse(adManager.isPro);
        assertFalse(adManager.proDialogShown);
        assertFalse(activity.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE)
                .getBoolean(CustomFirebaseMessagingService.PRO_USER, false));
    }

    private static boolean logged(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.startsWith("event " + event + " ")) {
                return true;
            }
        }
        return false;
    }

    // The store listed the plans at start: Pro shows the sale price at once, and Continue buys the
    // plan the code picks. The store's buy screen ends cancelled: the after-cancel offer shows (the
    // config enables it), nobody is paid, and closing Pro opens the follow-up offer.
    @Test
    public void continueStartsTheBuyFlowWhichEndsCancelledAndUnpaid() {
        recordPurchases();
        adManager.remoteConfig.userCanceledDialogEnabled = true;
        Pro pro = openProFromExitPromo();
        assertNull(pro.currentPriceLoadingTask);
        assertEquals("Try 3 days for free, then $3.99 per month. Cancel anytime.",
                ((TextView) pro.getDialog().findViewById(R.id.pro_dialog_price)).getText().toString());
        assertEquals(View.VISIBLE, pro.getDialog().findViewById(R.id.pro_dialog_sale).getVisibility());
        RecyclerView cards = pro.getDialog().findViewById(R.id.pro_cards);
        assertEquals(7, cards.getAdapter().getItemCount());
        for (int link : new int[]{R.id.pro_terms, R.id.pro_privacy, R.id.pro_how_unsubscribe}) {
            click(pro, link);
            assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        }

        click(pro, R.id.pro_continue);
        assertEquals(List.of(MONTHLY + ".sale"), launched);
        Intent buy = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProxyBillingActivity.class.getName(), buy.getComponent().getClassName());
        Robolectric.buildActivity(ProxyBillingActivity.class, buy).create();
        idle();
        assertTrue(showing(dialog("pro_after_purchase")));
        assertUnpaid();

        click(pro, R.id.pro_close);
        assertTrue(showing(dialog("pro_over")));
        assertUnpaid();
    }

    // The cards keep still until the user moves them. A fling to the last card wraps back to the
    // first, one back to the first wraps on to the last, and each wrap comes to rest where it lands.
    @Test
    public void benefitCardsWrapAround() throws Exception {
        Pro pro = openProFromExitPromo();
        RecyclerView cards = pro.getDialog().findViewById(R.id.pro_cards);
        LinearLayoutManager layout = (LinearLayoutManager) cards.getLayoutManager();
        assertTrue(settlesAt(layout, 0, -1));

        cards.fling(cards.getMaxFlingVelocity(), 0);
        assertTrue(settlesAt(layout, 0, 6));

        cards.scrollToPosition(3);
        idle();
        cards.fling(-cards.getMaxFlingVelocity(), 0);
        assertTrue(settlesAt(layout, 6, 0));
        assertEquals("Continue", ((TextView) pro.getDialog().findViewById(R.id.pro_continue)).getText().toString());
    }

    // Runs 10 s of frames: the cards pass the card `through` on the way (-1: none), then keep still
    // for the last 5 s with `end` shown in full.
    private static boolean settlesAt(LinearLayoutManager layout, int end, int through) {
        boolean passed = through < 0;
        boolean still = true;
        for (int frame = 0; frame < 625; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            passed |= layout.findLastVisibleItemPosition() == through || layout.findFirstVisibleItemPosition() == through;
            still &= frame < 312 || (end == 0 ? layout.findFirstCompletelyVisibleItemPosition() : layout.findLastCompletelyVisibleItemPosition()) == end;
        }
        return passed && still;
    }

    // Monthly while the config offers month prices, weekly otherwise; the .sale plan while the store
    // lists it. Pro, ProOver and ProAfterPurchase each make that choice; none of them makes a payment.
    @Test
    public void continueBuysThePlanTheConfigAndTheDiscountPick() throws Exception {
        recordPurchases();
        RemoteConfig config = adManager.remoteConfig;
        Pro pro = openProFromExitPromo();

        config.proPricesMonthEnabled = false;
        click(pro, R.id.pro_continue);
        // The store stops listing the sale plans.
        adManager.purchaseManager.skuDetailsMap.keySet().removeIf(sku -> sku.endsWith(".sale"));
        click(pro, R.id.pro_continue);
        config.proPricesMonthEnabled = true;
        click(pro, R.id.pro_continue);
        assertEquals(List.of(WEEKLY + ".sale", WEEKLY, MONTHLY), launched);
        // A new query finds them listed again.
        adManager.purchaseManager.refreshPurchases();
        idle();

        // Closing with a product opens the follow-up offer over Pro; closing that closes both.
        click(pro, R.id.pro_close);
        DialogFragment proOver = dialog("pro_over");
        assertTrue(showing(proOver));
        assertTrue(showing(pro));
        click(proOver, R.id.subscribe_over_start);
        click(proOver, R.id.pro_close);
        assertFalse(showing(proOver));
        assertFalse(showing(pro));

        // A cancelled purchase offers one more try when the config says so.
        adManager.purchaseManager.a(result(1), null);
        idle();
        assertNull(dialog("pro_after_purchase"));
        config.userCanceledDialogEnabled = true;
        adManager.purchaseManager.a(result(1), null);
        idle();
        DialogFragment again = dialog("pro_after_purchase");
        assertTrue(showing(again));
        config.proPricesMonthEnabled = false;
        click(again, R.id.pro_after_purchase_continue);
        assertFalse(showing(again));

        assertEquals(List.of(WEEKLY + ".sale", WEEKLY, MONTHLY, MONTHLY + ".sale", WEEKLY + ".sale"), launched);
        assertUnpaid();
    }

    // At start AdManager made the billing manager, which connected, restored no purchase, took the
    // promo-topic decision for an unpaid user and listed the plans. The config has run its whole load.
    @Test
    public void startRestoresNobodyPaidListsThePlansAndLoadsTheConfig() {
        BillingManager billing = adManager.purchaseManager;
        assertTrue(billing.setupFinished);
        assertTrue(billing.isReady());
        assertTrue(billing.purchases.isEmpty());
        assertTrue(logged("push_pro_subscribed"));
        assertEquals(MONTHLY + ".sale", adManager.getPurchaseProduct().b());
        assertUnpaid();
        assertTrue(adManager.remoteConfig.configLoaded);

        final int[] loaded = {0};
        RemoteConfig config = new RemoteConfig((AdManager.ConfigCallback) () -> loaded[0]++);
        idle();
        assertTrue(config.configLoaded);
        assertEquals(1, loaded[0]);
        config.proOverEnabled = false;
        config.priceRetryWaitCount = 0;
        config.loadConfig(System.currentTimeMillis());
        idle();
        assertEquals(2, loaded[0]);
        assertTrue(config.proOverEnabled);
        assertEquals(3L, config.priceRetryWaitCount);
    }

    @Test
    public void verifySignatureAcceptsOnlyTheKeysOwnSignature() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        KeyPair other = generator.generateKeyPair();
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        String data = "{\"productId\":\"" + MONTHLY + "\",\"purchaseState\":0}";

        assertTrue(AppHelper.verifySignature(key, data, sign(pair, data)));
        assertFalse(AppHelper.verifySignature(key, data.replace('0', '1'), sign(pair, data)));
        assertFalse(AppHelper.verifySignature(key, data, sign(other, data)));
        assertFalse(AppHelper.verifySignature(key, data, "not base64 !"));
        assertFalse(AppHelper.verifySignature(key, data, ""));
        try {
            AppHelper.verifySignature(Base64.encodeToString(new byte[]{1, 2, 3}, Base64.NO_WRAP), data, sign(pair, data));
            fail("a broken key must not verify");
        } catch (IOException expected) {
        }
    }

    private static String sign(KeyPair pair, String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(pair.getPrivate());
        signature.update(data.getBytes());
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    // A purchase the app's key did not sign never makes the user Pro; the promo topic is joined
    // for an unpaid user and left once the user is Pro. Billing errors only report.
    @Test
    public void purchaseResultsGrantProOnlyForAVerifiedPurchase() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        String json = "{\"productId\":\"" + MONTHLY + "\",\"purchaseState\":0}";
        h_2 forged = new h_2(json, sign(generator.generateKeyPair(), json));
        BillingManager billing = adManager.purchaseManager;

        billing.a(result(0), Collections.singletonList(forged));
        idle();
        assertUnpaid();
        assertTrue(billing.purchasesLoaded);
        assertEquals(forged, billing.purchases.get(MONTHLY));
        assertTrue(logged("push_pro_subscribed"));

        billing.a(result(3), null);
        assertUnpaid();

        // The store acknowledged a purchase (set by this test): the user becomes Pro, the open Pro
        // screen closes and the purchase is logged against its source.
        Pro pro = openProFromExitPromo();
        new PurchaseListener(billing, forged).a(w.c);
        assertUnpaid();
        new PurchaseListener(billing, forged).a(w.l);
        idle();
        assertTrue(adManager.isPro);
        assertTrue(activity.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE)
                .getBoolean(CustomFirebaseMessagingService.PRO_USER, false));
        assertFalse(showing(pro));
        assertTrue(logged("purchased_on_exit"));

        adManager.proDialogShown = true;
        billing.a(result(0), Collections.<h_2>emptyList());
        idle();
        assertTrue(logged("push_pro_unsubscribed"));
    }
}
