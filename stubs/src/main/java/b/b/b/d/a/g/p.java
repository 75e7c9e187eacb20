// Stand-in for Play Core's Task under the shortened name the code uses: completed once by its
// completion source; listeners run on the main thread unless an executor is given.
package b.b.b.d.a.g;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Completes once through m and then runs the queued listeners, on the main thread unless an
 * executor is given.
 */
public class p<ResultT> {
    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private ResultT result;
    private Exception exception;

    public synchronized boolean f() {
        return complete && exception == null;
    }

    /**
     * Gives null before completion or after failure, where Play Core's getResult throws.
     */
    public synchronized ResultT d() {
        return result;
    }

    public p<ResultT> a(a_2<ResultT> listener) {
        whenComplete(d_2.a, () -> listener.a(this));
        return this;
    }

    public p<ResultT> a(b_2 listener) {
        return a(d_2.a, listener);
    }

    public p<ResultT> a(Executor executor, b_2 listener) {
        whenComplete(executor, () -> {
            if (exception != null) {
                listener.a(exception);
            }
        });
        return this;
    }

    private void whenComplete(Executor executor, Runnable action) {
        synchronized (this) {
            if (!complete) {
                pending.add(() -> executor.execute(action));
                return;
            }
        }
        executor.execute(action);
    }

    void finish(ResultT result, Exception exception) {
        List<Runnable> ready;
        synchronized (this) {
            complete = true;
            this.result = result;
            this.exception = exception;
            ready = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable action : ready) {
            action.run();
        }
    }
}
