// Stand-in for Play Billing's acknowledge call under the shortened name the code uses: no billing
// service takes it, so the listener is told billing is unavailable.
package b.a.a.a;

import java.util.concurrent.Callable;

public class f0 implements Callable<Void> {
    private final b_2 listener;

    public f0(d_2 client, a_2 params, b_2 listener) {
        this.listener = listener;
    }

    @Override
    public Void call() {
        listener.a(w.c);
        return null;
    }
}
