// Stand-in for Play Billing's SKU details query under the shortened name the code uses: no billing
// service takes it, so the listener is told billing is unavailable and gets no details.
package b.a.a.a;

import java.util.List;
import java.util.concurrent.Callable;

public class b0 implements Callable<Void> {
    private final l listener;

    public b0(d_2 client, String skuType, List<String> skus, Object unused, l listener) {
        this.listener = listener;
    }

    @Override
    public Void call() {
        listener.a(w.c, null);
        return null;
    }
}
