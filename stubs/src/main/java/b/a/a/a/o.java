// Stand-in for Play Billing's buy-intent call (with extra params) under the shortened name the
// code uses: no billing service takes it, so the answer says billing is unavailable.
package b.a.a.a;

import android.os.Bundle;

import java.util.concurrent.Callable;

public class o implements Callable<Bundle> {

    public o(d_2 client, int apiVersion, j_2 skuDetails, String skuType, f_2 params, Bundle extraParams) {
    }

    @Override
    public Bundle call() {
        return w.bundle(w.c);
    }
}
