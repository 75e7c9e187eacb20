// Stand-in for Play Billing's SkuDetailsResponseListener under the shortened name the code uses.
package b.a.a.a;

import java.util.List;

public interface l {
    void a(g_2 billingResult, List<j_2> skuDetails);
}
