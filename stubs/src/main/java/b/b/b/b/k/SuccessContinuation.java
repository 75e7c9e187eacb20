// Stand-in for Play services' SuccessContinuation, whose name the code never spells: turns the
// result of a successful task into the next task.
package b.b.b.b.k;

public interface SuccessContinuation<TResult, R> {
    g_2<R> then(TResult result) throws Exception;
}
