/*
 * Connects to the in-app billing service bound from the com.android.vending package. It loads
 * existing in-app and subscription purchases, checks each purchase's signature, acknowledges
 * verified ones that are not yet acknowledged, and starts the purchase screen for a subscription
 * product. The constructor connects and, once setup reports code 0, runs queryInventory and
 * refreshPurchases; queryInventory feeds its combined purchase list into a(), which the buy flow
 * also calls when a purchase fails. queryInventory, querySubscriptions and launchPurchaseFlow run
 * their work at once when setupFinished is true, and otherwise pass it to connect first. Purchase
 * results also set the pro flag on AdManager and decide whether the device stays on the promo push
 * topic.
 */
package app.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.main.AdEventListener;
import app.main.AdManager;
import app.util.AppHelper;

import b.a.a.a.a0;
import b.a.a.a.f0;
import b.a.a.a.f_2;
import b.a.a.a.i_2;
import b.a.a.a.j0;
import b.a.a.a.j_2;
import b.a.a.a.k;
import b.a.a.a.n;
import b.a.a.a.o;
import b.a.a.a.q;
import b.a.a.a.w;
import b.a.a.a.z;

import com.android.billingclient.api.ProxyBillingActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dallarel.util.CustomFirebaseMessagingService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to
 * it through BillingClient and caches temporary states/data if needed
 */

public class BillingManager implements i_2 {
    /**
     * Declared as c_2, but every use casts it to d_2, the type the constructor creates, so
     * assigning any other c_2 implementation would make those casts throw.
     */
    public b.a.a.a.c_2 billingClient;

    /**
     * Used for AdManager lookups and shared preferences; the constructor assigns it before its
     * null check, so a null context still throws before any client is created.
     */
    public Context context;

    /**
     * Log tag for every Log call here; getTag exposes it to the anonymous listeners.
     */
    private static final String TAG = "b.d.p.c";

    /**
     * Set true only by the connect callback on response code 0 or through setSetupFinished;
     * queryInventory, querySubscriptions and launchPurchaseFlow use it to choose between running
     * now and connecting first.
     */
    public boolean setupFinished;
    public volatile boolean isLoading;
    /**
     * Keyed by the purchase JSON's productId; a() writes every entry of each successful list, so a
     * later purchase with the same productId replaces an earlier one, and nothing here removes
     * entries.
     */
    public final Map<String, b.a.a.a.h_2> purchases = new ConcurrentHashMap<>();
    /**
     * launchPurchaseFlow looks the sku up here; a missing entry yields null, and the flow then
     * throws IllegalArgumentException when its runnable runs.
     */
    public final Map<String, j_2> skuDetailsMap = new ConcurrentHashMap<>();

    // Used to know if the billing client and purchases are ready to be used
    public volatile boolean clientReady = false;
    /**
     * Set by a() after a successful non-null list is stored; together with clientReady it gates
     * isReady.
     */
    public volatile boolean purchasesLoaded = false;

    /**
     * Default no-op so a() and handleResponseCode can call it for response code 1 without a null
     * check; replace it to react to cancelled purchases.
     */
    public CancelCallback cancelCallback = new CancelCallback() {
        @Override
        public void onPurchaseCancelled() {
            // no op
        }
    };

    /**
     * Called once per cancel, either directly from a() on code 1 or from handleResponseCode on
     * code 1, never from both for the same result.
     */
    public interface CancelCallback {
        void onPurchaseCancelled();
    }

    /**
     * Typed as the empty BillingListener, yet every notification casts it to AdEventListener, so
     * the object passed in must implement both or those casts throw ClassCastException.
     */
    public BillingListener listener;

    /**
     * Creates and starts a BillingClient, as well as loads the purchases in app and subscriptions
     */
    public BillingManager(BillingListener listener, Context context) {
        this.context = context;
        this.listener = listener;
        Log.i(TAG, "Creating Billing client.");
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        // Passes this manager to the client; the buy-failure path in launchPurchaseFlow later
        // casts client.d.a() back to BillingManager and calls a() on it.
        billingClient = new b.a.a.a.d_2(true, context, this);
        /*
         *  Start setup. This is asynchronous and the specified listener will be called
         *  once setup completes.
         */
        Log.i(TAG, "Starting setup.");
        // The task runs only after setup reports code 0, and setupFinished is already true by
        // then, so queryInventory and the subscription details query inside it run at once instead
        // of connecting again.
        connect(new Runnable() {
            @Override
            public void run() {
                Log.i(getTag(), "Setup successful. Querying inventory.");
                // Fills all purchases, product type on mobile client.
                queryInventory();
                refreshPurchases();
            }
        });
    }

    /**
     * Callback for when a purchase is finished and its state is changed to PURCHASED
     *
     * @param billingResult to check it's state SUCCESS || CANCEL
     * @param purchases  the purchase list that was just done
     */
    public void a(b.a.a.a.g_2 billingResult, List<b.a.a.a.h_2> purchases) {
        // Response code 0 with a non-null list processes purchases, and code 1 is treated as a
        // user cancel; anything else, including code 0 with a null list, goes to
        // handleResponseCode.
        int responseCode = billingResult.a;
        if (responseCode == 0 && purchases != null) {
            if(purchases.size()>0){
                Log.i(TAG, "purchase list size: "+purchases.size());
            }else{
                Log.i(TAG, "there is no active purchase: "+purchases.size());
            }
            for (b.a.a.a.h_2 purchase : purchases) {
                // purchase state 4 means the purchase is still pending
                boolean purchasedFinished = (purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2) == 1;
                // A missing acknowledged field defaults to true, so such a purchase is never sent
                // for acknowledgment but can still unlock pro once verified.
                boolean acknowledged = purchase.c.optBoolean("acknowledged", true);
                // Pending purchases skip verification and stay false, so they neither unlock pro
                // nor get acknowledged.
                boolean verified = false;
                if (purchasedFinished) {
                    try {
                        // Every purchase is checked against this one embedded key via
                        // AppHelper.verifySignature with the purchase's a and b strings; an
                        // IOException is logged and leaves verified false.
                        String base64Key = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyN4rKfMm9RUAatsoIQghBuMWuvg9g89sYui/byFx7a2mibJmO3/6v9cPFd7sUZ3sW3DrwIOcJJSSqJBKleUOJ5/93uAzQuJxWKLrBQHP/cUVghLsiKzmkrQwlvW9+hnVMQMb7bXqh2q/8NPt8jgtnieaZa6PpSgqy4Doqc0YhwcGbFzKctMd8Y6bT5TaVSaTuuliTk1NATfaEgcWm/Xk98oPQ4IQWSLaM6FSZ/YhN8tpm7t1nq1NU5CVhoZvFU6EpCJosob1xl0GAt3zKQzR2sdyzeuy35dwo2izFs/MVguh0NL1eBOj6g1l6TJEQBJVAkV6KPf2rsQzzNUzJtuBrQIDAQAB";
                        String signedData = purchase.a;
                        String signature = purchase.b;
                        verified = AppHelper.verifySignature(base64Key, signedData, signature);
                    } catch (IOException e) {
                        Log.e(TAG, "Got an exception trying to validate a purchase: " + e);
                    }
                }
                // Verified, already acknowledged purchases set proDialogShown and notify the
                // listener; this fires once for each such purchase in the list, not once per call.
                if(verified && acknowledged){
                    AdManager.getInstance(context).proDialogShown = true;
                    ((AdEventListener) listener).onAdLoaded();
                }

                // Finished but unacknowledged purchases are acknowledged only when verified; an
                // unverified one is still stored in the map below but is never acknowledged.
                if (purchasedFinished && !acknowledged) {
                    if(verified ) {
                        Log.i(TAG, "purchase verified, all are good ...");
                        JSONObject object = purchase.c;
                        // Prefers the token field and falls back to purchaseToken; if neither
                        // exists the result is an empty string, which the isEmpty check below
                        // reports with w.j.
                        String purchaseToken = object.optString("token", object.optString("purchaseToken"));
                        if (purchaseToken == null) {
                            throw new IllegalArgumentException("Purchase token must be set");
                        }

                        // Acknowledge the purchase
                        b.a.a.a.a_2 acknowledgeParams = new b.a.a.a.a_2(null);
                        acknowledgeParams.a = purchaseToken;
                        // PurchaseListener receives the outcome; each early exit below reports a
                        // fixed result to it and continues with the next purchase instead of
                        // leaving the loop.
                        PurchaseListener acknowledgeListener = new PurchaseListener(this, purchase);
                        b.a.a.a.d_2 client = (b.a.a.a.d_2) billingClient;
                        // Three checks run before submitting: client.a() must be true (else w.m),
                        // the token must be non-empty (else w.j), and client.l must be true (else
                        // w.b_4).
                        if (!client.a()) {
                            acknowledgeListener.a(w.m);
                            continue;
                        }
                        if (TextUtils.isEmpty(acknowledgeParams.a)) {
                            b.b.b.b.g.i.b_2.b("BillingClient", "Please provide a valid purchase token.");
                            acknowledgeListener.a(w.j);
                            continue;
                        }
                        if (!client.l) {
                            acknowledgeListener.a(w.b_4);
                            continue;
                        }
                        // Submits with a 30000 ms timeout and j0 wrapping the same listener; a
                        // null return from client.a is reported to the listener with client.b()
                        // instead.
                        if (client.a(new f0(client, acknowledgeParams, acknowledgeListener), 30000L,
                                new j0(acknowledgeListener)) == null) {
                            acknowledgeListener.a(client.b());
                        }
                    }
                }
            }

            // Update list of purchases and it's state
            for (b.a.a.a.h_2 purchase : purchases) {
                // Runs after the acknowledgment loop, so every purchase in the list is recorded
                // whatever its state or verification, keyed by productId, or by an empty string
                // when that field is missing.
                this.purchases.put(purchase.c.optString("productId"), purchase);
            }
            // Any successful non-null list marks purchases as loaded; isReady also needs
            // clientReady, so onAdLoaded fires here only when both are set.
            purchasesLoaded = true;

            if (isReady()) {
                ((AdEventListener) listener).onAdLoaded();
            }

            String topic = CustomFirebaseMessagingService.getTopic();
            // A pro user is taken off the promo topic; otherwise the device joins it only when
            // config enables notifications, the notifications_disabled preference is false, and
            // more hours than config.notificationsFrequency have passed since promo_time.
            if (AdManager.getInstance(context).proDialogShown) {
                unsubscribeFromPush(context);
            } else {
                // Example: promo_time saved 30 hours ago with notificationsFrequency 24 gives 30 >
                // 24, so the device subscribes; toHours truncates, so 24.9 hours gives 24, which
                // is not > 24. With no promo_time, the default 0 makes diff the whole current
                // epoch time.
                long diff = System.currentTimeMillis() - context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getLong("promo_time", 0L);
                long hours = TimeUnit.MILLISECONDS.toHours(diff);
                if (AdManager.getInstance(context).config.notificationsEnabled && !AdManager.getInstance(context).context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getBoolean("notifications_disabled", false) && hours > AdManager.getInstance(context).config.notificationsFrequency) {
                    FirebaseMessaging.b().a(topic).a(new SubscriptionResultListener(this));
                } else {
                    unsubscribeFromPush(context);
                }
            }

        } else if (responseCode == 1) {
            // Handle an error caused by a user cancelling the purchase flow.
            Log.i(TAG, "onPurchasesUpdate() - user cancelled the purchase flow - skipping");
            // Cancellation goes straight to cancelCallback here rather than through
            // handleResponseCode, so the callback fires once.
            cancelCallback.onPurchaseCancelled();
        } else {
            // Handle any other error codes.
            Log.i(TAG, "onPurchasesUpdate() got unknown responseCode: " + responseCode);
            // handleResponseCode decides whether the listener's onError is called; for example,
            // code 7 only logs that the item is already owned.
            handleResponseCode(responseCode);
        }
    }

    /**
     * @return a boolean to notify that the billing client was initialised properly
     */
    public boolean isReady() {
        // Both flags must be true; a() sets purchasesLoaded, and nothing in this class sets
        // clientReady, so it depends on writes to the public field.
        return clientReady && purchasesLoaded;
    }

    /**
     * Query Google Play Billing for existing purchases and prepopulate the inventory.
     */
    public void queryInventory() {

        // The actual inventory fetch operation.
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                // Both elapsed times below are measured from this one start, so the second log
                // covers both queries.
                long startTime = System.currentTimeMillis();
                /*
                 * Query purchases for both subscriptions and in-app items.
                 */
                b.a.a.a.h_2.a_2 purchaseResult = billingClient.a("inapp");
                Log.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - startTime) + "ms");
                // If there are subscriptions supported, we add subscription rows as well
                if (areSubscriptionsSupported2()) {
                    b.a.a.a.h_2.a_2 subscriptionResult
                            = billingClient.a("subs");
                    if (subscriptionResult != null && subscriptionResult.a != null) {
                        Log.i(TAG, "Querying purchases and subscriptions elapsed time: " + (System.currentTimeMillis() - startTime) + "ms");
                        Log.i(TAG, "Querying subscriptions result code: " + subscriptionResult.b() + " res: " + subscriptionResult.a.size());
                    }

                    // Subscription purchases are merged only when their query returned 0 and the
                    // in-app list exists; otherwise the in-app purchases go on alone.
                    if (subscriptionResult.b() == 0) {
                        if (purchaseResult.a != null) {
                            purchaseResult.a.addAll(subscriptionResult.a);
                        } else {
                            Log.e(TAG, "Got an error response trying to query subscription purchases");
                        }
                    } else {
                        Log.e(TAG, "Got an error response trying to query subscription purchases");
                    }

                } else if (purchaseResult.b() == 0) {
                    Log.i(TAG, "Skipped subscription purchases query since they are not supported");
                } else {
                    Log.w(TAG, "queryPurchases() got an error response code: " +
                            purchaseResult.b());
                }

                // Only an in-app result code of 0 hands the merged list to a(); a failing in-app
                // query also drops subscription purchases that did load.
                if (billingClient == null || purchaseResult.b() != 0) {
                    Log.w(TAG, "Billing client was null or result code (" + purchaseResult.b()
                            + ") was bad - quitting");
                } else {
                    Log.d(TAG, "Query inventory was successful.");

                    // to update purchases info
                    BillingManager.this.a(purchaseResult.a(), purchaseResult.a);
                }

            }
        };
        /*
         * Execute setup in case there was no successful initialization so far.
         */
        if (setupFinished) {
            // Runs immediately when setup already succeeded; otherwise connect runs it from the
            // setup callback on code 0 only, and on any other code the query never runs.
            queryRequest.run();
        } else {
            connect(queryRequest);
        }
    }

    /**
     * Loads the details of the subscription products.
     */
    public final void refreshPurchases() {
        querySubscriptions(null);
    }

    /**
     * Start a connection to Billing client service and run the given task once the setup
     * has finished successfully
     */
    public final void connect(final Runnable executeOnSuccess) {
        // Called directly in each early branch below and handed to client.g when binding starts;
        // only code 0 marks setup finished and runs the task, and every other code goes to
        // handleResponseCode.
        b.a.a.a.e_2 setupListener = new b.a.a.a.e_2() {
            @Override
            public void a(b.a.a.a.g_2 billingResult) {
                int responseCode = billingResult.a;

                Log.i(getTag(), "Setup finished");
                if (responseCode == 0) {
                    setupFinished = true;

                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                } else {
                    handleResponseCode(responseCode);
                }
            }
        };
        // With no live connection (client.a() false), the state field client.a decides: the logged
        // messages treat 1 as a connect in progress (reported with w.d) and 3 as closed for good
        // (w.m); any other value starts a new bind.
        b.a.a.a.d_2 client = (b.a.a.a.d_2) billingClient;
        if (client.a()) {
            b.b.b.b.g.i.b_2.a("BillingClient", "Service connection is valid. No need to re-initialize.");
            // A live connection reports w.l to the listener without rebinding.
            setupListener.a(w.l);
        } else {
            int connectionState = client.a;
            if (connectionState == 1) {
                b.b.b.b.g.i.b_2.b("BillingClient", "Client is already in the process of connecting to billing service.");
                setupListener.a(w.d);
            } else if (connectionState == 3) {
                b.b.b.b.g.i.b_2.b("BillingClient",
                        "Client was already closed and can't be reused. Please create another instance.");
                setupListener.a(w.m);
            } else {
                // The state is set to 1 before binding, so a second connect call in the meantime
                // takes the in-progress branch instead of binding twice.
                client.a = 1;
                z broadcastManager = client.d;
                a0 purchasesReceiver = broadcastManager.b;
                Context receiverContext = broadcastManager.a;
                IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                // The receiver's b_4 flag keeps the PURCHASES_UPDATED receiver from being
                // registered again when connect is called a second time.
                if (!purchasesReceiver.b_4) {
                    receiverContext.registerReceiver(purchasesReceiver.c.b, filter);
                    purchasesReceiver.b_4 = true;
                }
                b.b.b.b.g.i.b_2.a("BillingClient", "Starting in-app billing setup.");
                // client.g is the connection object passed to bindService below; after a
                // successful bind this method returns without calling setupListener itself.
                client.g = client.new a_2(setupListener, null);
                Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                intent.setPackage("com.android.vending");
                // Only the first resolved service is considered, and it must belong to
                // com.android.vending and have a non-null name; any other case falls through to
                // the unavailable result.
                List<ResolveInfo> services = client.e.getPackageManager().queryIntentServices(intent, 0);
                if (services != null && !services.isEmpty()) {
                    ResolveInfo info = services.get(0);
                    ServiceInfo serviceInfo = info.serviceInfo;
                    if (serviceInfo != null) {
                        String packageName = serviceInfo.packageName;
                        String serviceName = info.serviceInfo.name;
                        if ("com.android.vending".equals(packageName) && serviceName != null) {
                            ComponentName component = new ComponentName(packageName, serviceName);
                            Intent bindIntent = new Intent(intent);
                            bindIntent.setComponent(component);
                            bindIntent.putExtra("playBillingLibraryVersion", client.b_4);
                            // Flag 1 is Context.BIND_AUTO_CREATE; the bind intent also carries
                            // client.b_4 as playBillingLibraryVersion.
                            if (client.e.bindService(bindIntent, client.g, 1)) {
                                b.b.b.b.g.i.b_2.a("BillingClient", "Service was bonded successfully.");
                                return;
                            }
                            b.b.b.b.g.i.b_2.b("BillingClient", "Connection to Billing service is blocked.");
                        } else {
                            b.b.b.b.g.i.b_2.b("BillingClient", "The device doesn't have valid Play Store.");
                        }
                    }
                }
                // Every failure path resets the state to 0 so a later connect call can try again,
                // then reports w.c.
                client.a = 0;
                b.b.b.b.g.i.b_2.a("BillingClient", "Billing service unavailable on device.");
                setupListener.a(w.c);
            }
        }
    }

    /**
     * Static setter that returns its argument, so a caller can set and test the flag in one
     * expression.
     */
    public static boolean setSetupFinished(BillingManager manager, boolean finished) {
        manager.setupFinished = finished;
        return finished;
    }

    /**
     * Queries the SKU details of the subscription products.
     *
     * @param runnable   the callback to be triggered once we receive a response for our query
     */
    public final void querySubscriptions(final Runnable runnable) {
        // Getting info on subscriptions
        List<String> skuNamesList = Arrays.asList(SubscriptionProducts.productIds);
        k querySkuDetailsParams = new k(null);
        // The params get a copied list holding every id in SubscriptionProducts.productIds, with
        // type subs.
        querySkuDetailsParams.b = new ArrayList<>(skuNamesList);
        querySkuDetailsParams.a = "subs";
        // SkuDetailsTask gets a fresh empty list, and the caller's runnable, possibly null, is
        // passed through unchanged.
        Runnable queryRequestSubscription =
                new SkuDetailsTask(this, querySkuDetailsParams,
                        "subs", new ArrayList<j_2>(),
                        runnable);

        /*
         * Execute setup in case there was no successful initialization so far.
         */
        if (setupFinished) {
            // Same run-now-or-connect rule as queryInventory.
            queryRequestSubscription.run();
        } else {
            connect(queryRequestSubscription);
        }
    }

    /**
     * Launch the billing flow for the given SKU. It starts an external Activity, so it requires
     * an Activity reference.
     *
     * @param activity         active activity to launch our billing flow from
     * @param sku              SKU (Product ID) to be purchased
     */
    public void launchPurchaseFlow(final Activity activity, String sku) {
        // Looked up before the support check and captured by the runnable, so an entry added to
        // the map after this call is not seen.
        final j_2 details = skuDetailsMap.get(sku);
        // When subscriptions are unsupported, the call does nothing: no error and no callback.
        if (areSubscriptionsSupported2()) {
            // Query purchase flow.
            Runnable purchaseFlowRequest = new Runnable() {
                @Override
                public void run() {
                    Log.i(getTag(), "Launching in-app purchase flow.");
                    ArrayList<j_2> skuDetailsList = new ArrayList<>();
                    // A sku with no entry in skuDetailsMap adds null here, which the loop below
                    // rejects with IllegalArgumentException thrown inside the runnable; when
                    // connect runs it, the exception surfaces in the setup callback.
                    skuDetailsList.add(details);
                    if (skuDetailsList.isEmpty()) {
                        throw new IllegalArgumentException("SkuDetails must be provided.");
                    }
                    for (j_2 item : skuDetailsList) {
                        if (item == null) {
                            throw new IllegalArgumentException("SKU cannot be null.");
                        }
                    }
                    // Several items must share one type from c() and one package from d(); when
                    // the first package is empty, every other item's must be empty too.
                    if (skuDetailsList.size() > 1) {
                        j_2 first = skuDetailsList.get(0);
                        String firstType = first.c();
                        for (j_2 item : skuDetailsList) {
                            if (!firstType.equals(item.c())) {
                                throw new IllegalArgumentException("SKUs should have the same type.");
                            }
                        }
                        String firstPackageName = first.d();
                        if (TextUtils.isEmpty(firstPackageName)) {
                            for (j_2 item : skuDetailsList) {
                                if (!TextUtils.isEmpty(item.d())) {
                                    throw new IllegalArgumentException("All SKUs must have the same package name.");
                                }
                            }
                        } else {
                            for (j_2 item : skuDetailsList) {
                                if (!firstPackageName.equals(item.d())) {
                                    throw new IllegalArgumentException("All SKUs must have the same package name.");
                                }
                            }
                        }
                    }
                    // All optional fields are cleared and f is 0, so hasSkuToReplace is false and
                    // needsExtraParams depends only on allHavePackageName.
                    f_2 purchaseParams = new f_2(null);
                    purchaseParams.a = null;
                    purchaseParams.b = null;
                    purchaseParams.e = null;
                    purchaseParams.c = null;
                    purchaseParams.d = null;
                    purchaseParams.f = 0;
                    purchaseParams.g = skuDetailsList;
                    purchaseParams.h = false;

                    b.a.a.a.d_2 client = (b.a.a.a.d_2) billingClient;
                    // Each check below reports a fixed result through client.a and returns without
                    // starting any activity.
                    if (!client.a()) {
                        client.a(w.m);
                        return;
                    }
                    ArrayList<j_2> paramsSkuDetails = purchaseParams.d();
                    j_2 firstDetails = paramsSkuDetails.get(0);
                    String skuType = firstDetails.c();
                    // Subscription items need client.h, the same flag areSubscriptionsSupported2
                    // reads when its feature index is 0.
                    if (skuType.equals("subs") && !client.h) {
                        b.b.b.b.g.i.b_2.b("BillingClient", "Current client doesn't support subscriptions.");
                        client.a(w.o);
                        return;
                    }
                    boolean hasSkuToReplace = purchaseParams.c != null;
                    if (hasSkuToReplace && !client.i) {
                        b.b.b.b.g.i.b_2.b("BillingClient", "Current client doesn't support subscriptions update.");
                        client.a(w.p);
                        return;
                    }
                    // Stays true only if every item's d() is non-empty; a single empty d() clears
                    // it.
                    boolean allHavePackageName = true;
                    for (j_2 item : purchaseParams.g) {
                        if (item.d().isEmpty()) {
                            allHavePackageName = false;
                            break;
                        }
                    }
                    // Example: with the cleared params, a single item whose d() is non-empty makes
                    // this true and then requires client.j; an empty d() makes it false.
                    boolean needsExtraParams = purchaseParams.h || purchaseParams.b != null
                            || purchaseParams.a != null || purchaseParams.e != null
                            || purchaseParams.f != 0 || allHavePackageName;
                    if (needsExtraParams && !client.j) {
                        b.b.b.b.g.i.b_2.b("BillingClient",
                                "Current client doesn't support extra params for buy intent.");
                        client.a(w.h);
                        return;
                    }
                    // Joins the items' string forms for the log message; two items give "x, y".
                    String skus = "";
                    for (int index = 0; index < paramsSkuDetails.size(); index++) {
                        skus = skus + paramsSkuDetails.get(index);
                        if (index < paramsSkuDetails.size() - 1) {
                            skus = skus.concat(", ");
                        }
                    }
                    b.b.b.b.g.i.b_2.a("BillingClient",
                            "Constructing buy intent for " + skus + ", item type: " + skuType);
                    Future future;
                    // With client.j the request carries a Bundle of extras and goes through o;
                    // without it, n is used when a sku to replace is set, and q otherwise.
                    if (client.j) {
                        boolean isApi9Supported = client.l;
                        boolean pendingPurchasesEnabled = client.p;
                        String libraryVersion = client.b_4;
                        Bundle extraParams = new Bundle();
                        extraParams.putString("playBillingLibraryVersion", libraryVersion);
                        // Each extra below is added only when its source is non-zero or non-empty,
                        // so unset options are left out of the Bundle.
                        if (purchaseParams.b() != 0) {
                            extraParams.putInt("prorationMode", purchaseParams.b());
                        }
                        if (!TextUtils.isEmpty(purchaseParams.e())) {
                            extraParams.putString("accountId", purchaseParams.e());
                        }
                        if (!TextUtils.isEmpty(purchaseParams.f())) {
                            extraParams.putString("obfuscatedProfileId", purchaseParams.f());
                        }
                        if (purchaseParams.c()) {
                            extraParams.putBoolean("vr", true);
                        }
                        if (!TextUtils.isEmpty(purchaseParams.c)) {
                            extraParams.putStringArrayList("skusToReplace",
                                    new ArrayList<>(Arrays.asList(new String[]{purchaseParams.c})));
                        }
                        if (!TextUtils.isEmpty(purchaseParams.a())) {
                            extraParams.putString("oldSkuPurchaseToken", purchaseParams.a());
                        }
                        // enablePendingPurchases needs both client.l and client.p.
                        if (isApi9Supported && pendingPurchasesEnabled) {
                            extraParams.putBoolean("enablePendingPurchases", true);
                        }
                        if (!firstDetails.e().isEmpty()) {
                            extraParams.putString("skuDetailsToken", firstDetails.e());
                        }
                        if (!TextUtils.isEmpty(firstDetails.d())) {
                            extraParams.putString("skuPackageName", firstDetails.d());
                        }
                        if (!TextUtils.isEmpty(client.r)) {
                            extraParams.putString("accountName", client.r);
                        }
                        // Items after the first are sent as additionalSkus through their b()
                        // values; the first item is passed separately as firstDetails.
                        if (paramsSkuDetails.size() > 1) {
                            ArrayList<String> additionalSkus = new ArrayList<>(paramsSkuDetails.size() - 1);
                            for (int index = 1; index < paramsSkuDetails.size(); index++) {
                                additionalSkus.add(paramsSkuDetails.get(index).b());
                            }
                            extraParams.putStringArrayList("additionalSkus", additionalSkus);
                        }
                        // Example: client.l true gives 9; otherwise purchaseParams.c() true gives
                        // 7, and false gives 6.
                        int apiVersion = client.l ? 9 : purchaseParams.c() ? 7 : 6;
                        // Both the timeout passed to client.a and the future.get below use 5000
                        // ms.
                        future = client.a(new o(client, apiVersion, firstDetails, skuType, purchaseParams, extraParams), 5000L, null);
                    } else {
                        future = hasSkuToReplace ? client.a(new n(client, purchaseParams, firstDetails), 5000L, null)
                                : client.a(new q(client, firstDetails, skuType), 5000L, null);
                    }
                    try {
                        // Blocks the thread running this runnable for up to 5000 ms.
                        Bundle response = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                        int buyResponseCode = b.b.b.b.g.i.b_2.a(response, "BillingClient");
                        String debugMessage = b.b.b.b.g.i.b_2.b(response, "BillingClient");
                        // A non-zero code is wrapped with its debug message and sent to a() with a
                        // null list, so it reaches the cancel or handleResponseCode branch; for
                        // example, code 1 fires cancelCallback and code 7 logs already owned.
                        if (buyResponseCode != 0) {
                            b.b.b.b.g.i.b_2.b("BillingClient",
                                    "Unable to buy item, Error response code: " + buyResponseCode);
                            b.a.a.a.g_2.a_2 resultBuilder = b.a.a.a.g_2.a();
                            resultBuilder.a = buyResponseCode;
                            resultBuilder.b = debugMessage;
                            b.a.a.a.g_2 buyResult = resultBuilder.a();
                            ((BillingManager) client.d.a()).a(buyResult, null);
                            return;
                        }
                        // On success, ProxyBillingActivity starts from the given activity, with
                        // client.s as result_receiver and the response's BUY_INTENT PendingIntent.
                        Intent intent = new Intent(activity, ProxyBillingActivity.class);
                        intent.putExtra("result_receiver", client.s);
                        intent.putExtra("BUY_INTENT", (PendingIntent) response.getParcelable("BUY_INTENT"));
                        activity.startActivity(intent);
                    } catch (TimeoutException | CancellationException e) {
                        b.b.b.b.g.i.b_2.b("BillingClient",
                                "Time out while launching billing flow: ; for sku: " + skus + "; try to reconnect");
                        client.a(w.n);
                        return;
                    } catch (Exception e) {
                        b.b.b.b.g.i.b_2.b("BillingClient",
                                "Exception while launching billing flow: ; for sku: " + skus + "; try to reconnect");
                        client.a(w.m);
                        return;
                    }
                    b.a.a.a.g_2 okResult = w.l;
                }
            };

            // Same run-now-or-connect rule as queryInventory.
            if (setupFinished) {
                purchaseFlowRequest.run();
            } else {
                connect(purchaseFlowRequest);
            }
        }
    }

    /**
     * Checks if subscriptions are supported for current client
     */
    public final boolean areSubscriptionsSupported2() {
        // A null client counts as unsupported rather than throwing.
        if(billingClient == null){
            Log.i(TAG, "Billing client was null and quitting");
            return false;
        }

        b.a.a.a.d_2 client = (b.a.a.a.d_2) billingClient;
        b.a.a.a.g_2 billingResult;
        // Without a live connection the result is w.m.
        if (!client.a()) {
            billingResult = w.m;
        } else {
            int featureIndex = -1;
            // featureIndex becomes 0 only when the constant string's hash matches the case value,
            // and otherwise stays -1; 0 selects client.h, while -1 passes every inequality and
            // ends at the unsupported result w.q.
            switch ("subscriptions".hashCode()) {
                case 1987365622:
                    featureIndex = 0;
                    break;
                default:
                    break;
            }
            if (featureIndex != 0) {
                if (featureIndex != 1) {
                    if (featureIndex != 2) {
                        if (featureIndex != 3) {
                            if (featureIndex != 4) {
                                b.b.b.b.g.i.b_2.b("BillingClient", "Unsupported feature: ".concat("subscriptions"));
                                billingResult = w.q;
                            } else {
                                billingResult = client.k ? w.l : w.i;
                            }
                        } else {
                            billingResult = client.b("subs");
                        }
                    } else {
                        billingResult = client.b("inapp");
                    }
                } else {
                    billingResult = client.i ? w.l : w.i;
                }
            } else {
                billingResult = client.h ? w.l : w.i;
            }
        }
        // Only response code 0 counts as supported; any other code is logged and returns false.
        int billingResponse = billingResult.a;
        if (billingResponse != 0) {
            Log.i(TAG, "areSubscriptionsSupported() got an error response: " + billingResponse);
        }
        return billingResponse == 0;
    }

    /**
     * Handles RESULT_OK and other various response codes for BillingClient in a tidy way
     *
     * @param responseCode the responseCode of an action specified in BillingClient
     */
    public final void handleResponseCode(int responseCode) {
        // Codes -1, 3, 5 and 6 reach the listener's onError, and 1 fires cancelCallback; 0, 2, 4,
        // 7, 8 and unknown codes only log or do nothing. Example: 5 logs the unavailable message
        // and calls onError(5).
        switch (responseCode) {
            case -1:
                ((AdEventListener) listener).onError(responseCode);
                break;
            case 0:
                // Setup successful.
                Log.i(TAG, "Setup successful!");
                break;
            case 1:
                cancelCallback.onPurchaseCancelled();
                Log.i(TAG, "User has cancelled Purchase!");
                break;
            case 2:
                break;
            case 3:
            case 5:
                Log.i(TAG, "Billing unavailable. Make sure your Google Play app is setup correctly");
                ((AdEventListener) listener).onError(responseCode);
                break;
            case 4:
                Log.i(TAG, "Product is not available for purchase");
                break;
            case 6:
                Log.i(TAG, "fatal error during API action");
                ((AdEventListener) listener).onError(responseCode);
                break;
            case 7:
                Log.i(TAG, "Failure to purchase since item is already owned");
                break;
            case 8:
                Log.i(TAG, "Failure to consume since item is not owned");
                break;
            default:
                Log.i(TAG, "Billing unavailable. Please check your device");
                break;
        }
    }

    public static void unsubscribeFromPush(final Context context) {
        String topic = CustomFirebaseMessagingService.getTopic();
        // Removes the device from the topic returned by CustomFirebaseMessagingService.getTopic();
        // it logs push_pro_unsubscribed when task.d() is true and push_pro_unsubscribe_failed
        // otherwise, each with an empty Bundle.
        FirebaseMessaging.b().b(topic).a(new b.b.b.b.k.c_2<Void>() {
            @Override
            public void a(b.b.b.b.k.g_2<Void> task) {
                if (!task.d()) {
                    AdManager manager = AdManager.getInstance(context);
                    Bundle bundle = new Bundle();
                    manager.analytics.a("push_pro_unsubscribe_failed", bundle);
                } else {
                    AdManager manager = AdManager.getInstance(context);
                    Bundle bundle = new Bundle();
                    manager.analytics.a("push_pro_unsubscribed", bundle);
                }
            }
        });
    }

    /**
     * Counterpart of unsubscribeFromPush: puts the device on the promo topic.
     */
    public static void subscribeToProPush(Context context) {
        // The result listener is built around AdManager's purchaseManager, whereas a() passes this
        // manager for the same subscription.
        FirebaseMessaging.b().a(CustomFirebaseMessagingService.getTopic())
                .a(new SubscriptionResultListener(AdManager.getInstance(context).purchaseManager));
    }

    public static String getTag() {
        return TAG;
    }

    public interface BillingListener {

    }
}
