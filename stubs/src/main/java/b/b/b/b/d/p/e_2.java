// Stand-in for Play services' Tasks under the shortened name the code uses: a task that runs a
// callable on an executor, and a task already holding its result.
package b.b.b.b.d.p;

import b.b.b.b.k.g_2;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class e_2 {

    public static <T> g_2<T> a(Executor executor, Callable<T> callable) {
        g_2<T> task = new g_2<>();
        executor.execute(() -> {
            try {
                task.setResult(callable.call());
            } catch (Exception e) {
                task.setException(e);
            }
        });
        return task;
    }

    public static <T> g_2<T> forResult(T result) {
        g_2<T> task = new g_2<>();
        task.setResult(result);
        return task;
    }
}
