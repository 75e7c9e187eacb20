// Stand-in for Play services' OnCompleteListener under the shortened name the code uses.
package b.b.b.b.k;

public interface c_2<TResult> {
    void a(g_2<TResult> task);
}
