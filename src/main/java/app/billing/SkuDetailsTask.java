/*
 * Runs one product-details query for the request's type and IDs and merges the results into the
 * manager. Every outcome, early rejections included, goes through one callback. That callback
 * appends returned details to the shared list, re-indexes that list into the manager's map by each
 * item's key, notifies the listener once the manager reports ready, then runs the optional
 * completion action.
 */
package app.billing;

import android.text.TextUtils;
import android.util.Log;

import app.main.AdEventListener;

import b.a.a.a.b0;
import b.a.a.a.d0;
import b.a.a.a.d_2;
import b.a.a.a.g_2;
import b.a.a.a.j_2;
import b.a.a.a.k;
import b.a.a.a.l;
import b.a.a.a.w;
import b.b.b.b.g.i.b_2;

import java.util.List;
import java.util.Map;

public class SkuDetailsTask implements Runnable {
    public final BillingManager manager;
    public final k request;
    public final String skuType;
    public final List skuDetails;
    public final Runnable onComplete;

    public SkuDetailsTask(BillingManager manager, k request, String skuType, List skuDetails, Runnable onComplete) {
        this.manager = manager;
        this.request = request;
        this.skuType = skuType;
        this.skuDetails = skuDetails;
        this.onComplete = onComplete;
    }

    @Override
    public void run() {
        // Null fields fail fast with an exception instead of reaching the callback.
        if (request.a == null) {
            throw new IllegalArgumentException("SKU type must be set");
        }
        if (request.b == null) {
            throw new IllegalArgumentException("SKUs list must be set");
        }
        String requestedType = request.a;
        List<String> requestedSkus = request.b;

        /**
         * Calling the Product details API here for getting the purchase items.
         */
        l listener = new l() {
            public void a(g_2 result, List<j_2> list) {
                int responseCode = result.a;
                if (responseCode != 0) {
                    Log.i(BillingManager.getTag(), "Unsuccessful query for type: " + skuType + ". Error code: " + responseCode);
                    // On a nonzero code the list is left as is, yet the loop below still
                    // re-indexes whatever entries it already holds.
                    manager.isLoading = true;
                } else if (list != null && list.size() > 0) {
                    skuDetails.addAll(list);
                    manager.clientReady = true;
                }

                // The list may hold details added before this query; putting them again by key
                // overwrites map entries rather than duplicating them.
                for (Object skuDetail : skuDetails) {
                    j_2 productDetails = (j_2) skuDetail;
                    manager.skuDetailsMap.put(productDetails.b(), productDetails);
                }

                for (Map.Entry<String, j_2> set : manager.skuDetailsMap.entrySet()) {
                    Log.i("b.d.p.c", "sku: " + set.getValue().toString());
                }

                if (manager.isReady()) {
                    ((AdEventListener) manager.listener).onBillingReady();
                }

                // Runs after the ready notification and on every outcome, errors included.
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        };

        d_2 billingClient = (d_2) manager.billingClient;
        if (!billingClient.a()) {
            listener.a(w.m, null);
        } else if (TextUtils.isEmpty(requestedType)) {
            b_2.b("BillingClient", "Please fix the input params. SKU type can't be empty.");
            listener.a(w.g, null);
        } else if (requestedSkus == null) {
            b_2.b("BillingClient", "Please fix the input params. The list of SKUs can't be empty.");
            listener.a(w.f, null);
        } else if (billingClient.a(new b0(billingClient, requestedType, requestedSkus, null, listener), 30000L, new d0(listener)) == null) {
            // The query could not be started: report the client's current result
            listener.a(billingClient.b(), null);
        }
    }
}
