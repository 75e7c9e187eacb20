// Stand-in for Play services' Task under the shortened name the code uses: a result or an exception
// set once; listeners run on the main thread, continuations on the executor given.
package b.b.b.b.k;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Completes once with a result or an exception and then runs the queued actions: listeners on the
 * main thread, continuations on the executor given.
 */
public class g_2<TResult> {
    private static final Executor MAIN_THREAD = command -> new Handler(Looper.getMainLooper()).post(command);

    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    /**
     * A second completion overwrites the first without rerunning anything, unlike Play services,
     * which throws on it.
     */
    public void setResult(TResult result) {
        finish(result, null);
    }

    public void setException(Exception exception) {
        finish(null, exception);
    }

    /**
     * Gives null while incomplete or after failure, where Play services' getResult throws.
     */
    public synchronized TResult getResult() {
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public synchronized boolean d() {
        return complete && exception == null;
    }

    public g_2<TResult> a(c_2<TResult> listener) {
        whenComplete(MAIN_THREAD, () -> listener.a(this));
        return this;
    }

    public <R> g_2<R> b(Executor executor, Continuation<TResult, g_2<R>> continuation) {
        g_2<R> next = new g_2<>();
        whenComplete(executor, () -> {
            try {
                g_2<R> task = continuation.then(this);
                task.whenComplete(Runnable::run, () -> next.finish(task.getResult(), task.getException()));
            } catch (Exception e) {
                next.setException(e);
            }
        });
        return next;
    }

    public <R> g_2<R> a(SuccessContinuation<TResult, R> continuation) {
        return a(MAIN_THREAD, continuation);
    }

    public <R> g_2<R> a(Executor executor, SuccessContinuation<TResult, R> continuation) {
        return b(executor, task -> {
            if (!task.d()) {
                throw task.getException();
            }
            return continuation.then(task.getResult());
        });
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

    private void finish(TResult result, Exception exception) {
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
