// Stand-in for Play Core's OnCompleteListener under the shortened name the code uses.
package b.b.b.d.a.g;

public interface a_2<ResultT> {
    void a(p<ResultT> task);
}
