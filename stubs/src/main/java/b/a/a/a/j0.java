// Stand-in for Play Billing's acknowledge timeout under the shortened name the code uses: tells the
// listener the call timed out.
package b.a.a.a;

public class j0 implements Runnable {
    private final b_2 listener;

    public j0(b_2 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(w.n);
    }
}
