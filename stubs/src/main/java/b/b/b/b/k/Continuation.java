// Stand-in for Play services' Continuation, whose name the code never spells: turns a finished
// task into the next task.
package b.b.b.b.k;

public interface Continuation<TResult, R> {
    R then(g_2<TResult> task) throws Exception;
}
