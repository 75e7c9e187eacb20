// Stand-in for Play Billing's SkuDetailsParams under the shortened name the code uses: the SKU type
// and the SKUs to query.
package b.a.a.a;

import java.util.List;

public class k {
    public String a;
    public List<String> b;

    public k(Object unused) {
    }
}
