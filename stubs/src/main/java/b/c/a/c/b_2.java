// Stand-in for Universal Image Loader's IoUtils.CopyListener under the shortened name the code uses:
// the listener of a stream copy. The code only passes it on and casts it to app.util.i_2.
package b.c.a.c;

public interface b_2 {
}
