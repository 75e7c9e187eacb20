// Stand-in for Firebase Remote Config's step after a fetch, under the shortened name the code uses:
// drops the fetched values from the chain, as activation reads them from the fetch cache.
package b.b.c.s;

import b.b.b.b.d.p.e_2;
import b.b.b.b.k.SuccessContinuation;

import java.util.Properties;

public class d_2 {
    public static final SuccessContinuation<Properties, Void> a = fetched -> e_2.forResult(null);
}
