// Stand-in for a GPUImage filter with one float setter b(float) (shortened name d_2): keeps the
// value; nothing is drawn here (see f_2).
package f.a.a.a.a.e;

public class d_2 extends f_2 {

    public float k;

    public void b(float value) {
        k = value;
    }
}
