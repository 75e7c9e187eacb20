// Stand-in for Play Billing's buy-intent call (replacing SKUs) under the shortened name the
// code uses: no billing service takes it, so the answer says billing is unavailable.
package b.a.a.a;

import android.os.Bundle;

import java.util.concurrent.Callable;

public class n implements Callable<Bundle> {

    public n(d_2 client, f_2 params, j_2 skuDetails) {
    }

    @Override
    public Bundle call() {
        return w.bundle(w.c);
    }
}
