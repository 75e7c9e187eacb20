// Stand-in for Play Billing's AcknowledgePurchaseResponseListener under the shortened name the code
// uses.
package b.a.a.a;

public interface b_2 {
    void a(g_2 billingResult);
}
