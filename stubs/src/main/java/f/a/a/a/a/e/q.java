// Stand-in for GPUImage's single-value filter (shortened name q): keeps its value (m) and the uniform location
// it is set at (n); nothing is drawn here (see f_2).
package f.a.a.a.a.e;

public class q extends f_2 {

    public float m;
    public int n;
}
