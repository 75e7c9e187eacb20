// Stand-in for GPUImage's crosshatch filter (shortened name c_2): keeps the spacing (a(float)) and
// the line width (m, at uniform location n); nothing is drawn here (see f_2).
package f.a.a.a.a.e;

public class c_2 extends f_2 {

    public float k;
    public float m;
    public int n;

    public void a(float spacing) {
        k = spacing;
    }
}
