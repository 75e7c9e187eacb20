// Stand-in for GPUImage's 3x3 texture sampling filter (shortened name a_2): keeps the line size
// set by a(float); nothing is drawn here (see f_2).
package f.a.a.a.a.e;

public class a_2 extends f_2 {

    public float k;

    public void a(float lineSize) {
        k = lineSize;
    }
}
