// Stand-in for Play Billing's SKU details timeout under the shortened name the code uses: tells the
// listener the query timed out.
package b.a.a.a;

public class d0 implements Runnable {
    private final l listener;

    public d0(l listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(w.n, null);
    }
}
