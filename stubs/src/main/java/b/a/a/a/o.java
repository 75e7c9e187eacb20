// Stand-in for Play Billing's buy-intent call (with extra params) under the shortened name the code uses:
// the store accepts it, and ProxyBillingActivity then stands for its buy screen.
package b.a.a.a;

import android.os.Bundle;

import java.util.concurrent.Callable;

public class o implements Callable<Bundle> {

    public o(d_2 client, int apiVersion, j_2 skuDetails, String skuType, f_2 params, Bundle extraParams) {
    }

    @Override
    public Bundle call() {
        return w.bundle(w.l);
    }
}
