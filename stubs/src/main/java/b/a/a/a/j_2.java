// Stand-in for Play Billing's SkuDetails under the shortened name the code uses: read from the
// product's JSON.
package b.a.a.a;

import org.json.JSONException;
import org.json.JSONObject;

public class j_2 {
    private final String json;
    private final JSONObject details;

    public j_2(String json) throws JSONException {
        this.json = json;
        this.details = new JSONObject(json);
    }

    /**
     * The formatted price, as the Pro screens show it.
     */
    public String a() {
        return details.optString("price");
    }

    public String b() {
        return details.optString("productId");
    }

    public String c() {
        return details.optString("type");
    }

    public String d() {
        return details.optString("packageName");
    }

    public String e() {
        return details.optString("skuDetailsToken");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + json;
    }
}
