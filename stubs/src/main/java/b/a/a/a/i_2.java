// Stand-in for Play Billing's PurchasesUpdatedListener under the shortened name the code uses.
package b.a.a.a;

import java.util.List;

public interface i_2 {
    void a(g_2 billingResult, List<h_2> purchases);
}
