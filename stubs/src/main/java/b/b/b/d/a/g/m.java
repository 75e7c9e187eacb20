// Stand-in for Play Core's TaskCompletionSource under the shortened name the code uses: the task it
// completes. Nothing here succeeds, so it only fails tasks.
package b.b.b.d.a.g;

public class m<ResultT> {
    public final p<ResultT> a = new p<>();

    public void setException(Exception e) {
        a.finish(null, e);
    }
}
