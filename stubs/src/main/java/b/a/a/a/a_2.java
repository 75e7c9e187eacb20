// Stand-in for Play Billing's AcknowledgePurchaseParams under the shortened name the code uses: the
// purchase token.
package b.a.a.a;

public class a_2 {
    public String a;

    public a_2(Object unused) {
    }
}
