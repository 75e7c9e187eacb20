// Stand-in for Play Billing's Purchase under the shortened name the code uses: the purchase JSON as
// sent by the store, its signature and the parsed JSON. Nested a_2 stands for PurchasesResult.
package b.a.a.a;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class h_2 {
    public final String a;
    public final String b;
    public final JSONObject c;

    public h_2(String originalJson, String signature) throws JSONException {
        this.a = originalJson;
        this.b = signature;
        this.c = new JSONObject(originalJson);
    }

    public static class a_2 {
        public final List<h_2> a;
        private final g_2 result;

        public a_2(g_2 result, List<h_2> purchases) {
            this.result = result;
            this.a = purchases;
        }

        public g_2 a() {
            return result;
        }

        public int b() {
            return result.a;
        }
    }
}
