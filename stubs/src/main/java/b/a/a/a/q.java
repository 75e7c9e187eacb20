// Stand-in for Play Billing's buy-intent call under the shortened name the code uses:
// the store accepts it, and ProxyBillingActivity then stands for its buy screen.
package b.a.a.a;

import android.os.Bundle;

import java.util.concurrent.Callable;

public class q implements Callable<Bundle> {

    public q(d_2 client, j_2 skuDetails, String skuType) {
    }

    @Override
    public Bundle call() {
        return w.bundle(w.l);
    }
}
