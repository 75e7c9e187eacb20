// Stand-in for Play Billing's BillingClient under the shortened name the code uses: only the
// purchases query that BillingManager calls through this type.
package b.a.a.a;

public abstract class c_2 {
    public abstract h_2.a_2 a(String skuType);
}
