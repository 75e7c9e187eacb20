// Stand-in for Play Core's OnFailureListener under the shortened name the code uses.
package b.b.b.d.a.g;

public interface b_2 {
    void a(Exception e);
}
