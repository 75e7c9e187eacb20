// Stand-in for Play Billing's SKU details query under the shortened name the code uses: answers
// from its own small catalogue of the app's subscriptions, with the details of each requested SKU of
// the requested type that it holds, on the main thread as the store's answer comes.
package b.a.a.a;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class b0 implements Callable<Void> {
    // SKU to price; all are subscriptions, the .sale variants at half price.
    private static final Map<String, String> CATALOGUE = Map.of(
            "com.dallarel.pro.weekly.trial", "$2.99",
            "com.dallarel.pro.weekly.trial.sale", "$1.49",
            "com.dallarel.pro.monthly.trial", "$7.99",
            "com.dallarel.pro.monthly.trial.sale", "$3.99");

    private final d_2 client;
    private final String skuType;
    private final List<String> skus;
    private final l listener;

    public b0(d_2 client, String skuType, List<String> skus, Object unused, l listener) {
        this.client = client;
        this.skuType = skuType;
        this.skus = skus;
        this.listener = listener;
    }

    @Override
    public Void call() throws JSONException {
        final List<j_2> details = new ArrayList<>();
        for (String sku : skus) {
            if ("subs".equals(skuType) && CATALOGUE.containsKey(sku)) {
                JSONObject json = new JSONObject().put("productId", sku).put("type", skuType)
                        .put("price", CATALOGUE.get(sku)).put("packageName", client.e.getPackageName());
                details.add(new j_2(json.toString()));
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.a(w.l, details));
        return null;
    }
}
