// Stand-in for GPUImage's single-value filter (shortened name r): keeps its value (l) and the uniform location
// it is set at (k); nothing is drawn here (see f_2).
package f.a.a.a.a.e;

public class r extends f_2 {

    public int k;
    public float l;
}
