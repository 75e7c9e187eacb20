// Stand-in for Play Billing's BillingClientStateListener under the shortened name the code uses:
// told the result of a connection attempt.
package b.a.a.a;

public interface e_2 {
    void a(g_2 billingResult);
}
