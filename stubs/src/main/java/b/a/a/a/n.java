// Stand-in for Play Billing's buy-intent call (replacing SKUs) under the shortened name the code uses:
// the store accepts it, and ProxyBillingActivity then stands for its buy screen.
package b.a.a.a;

import android.os.Bundle;

import java.util.concurrent.Callable;

public class n implements Callable<Bundle> {

    public n(d_2 client, f_2 params, j_2 skuDetails) {
    }

    @Override
    public Bundle call() {
        return w.bundle(w.l);
    }
}
