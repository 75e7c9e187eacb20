// Stand-in for Play Billing's buy-intent call under the shortened name the code uses:
// no billing service takes it, so the answer says billing is unavailable.
package b.a.a.a;

import android.os.Bundle;

import java.util.concurrent.Callable;

public class q implements Callable<Bundle> {

    public q(d_2 client, j_2 skuDetails, String skuType) {
    }

    @Override
    public Bundle call() {
        return w.bundle(w.c);
    }
}
