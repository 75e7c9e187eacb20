// Stand-in for Play Billing's acknowledge call under the shortened name the code uses: the store
// takes the acknowledgement, and the listener is told so on the main thread.
package b.a.a.a;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

public class f0 implements Callable<Void> {
    private final b_2 listener;

    public f0(d_2 client, a_2 params, b_2 listener) {
        this.listener = listener;
    }

    @Override
    public Void call() {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(w.l));
        return null;
    }
}
