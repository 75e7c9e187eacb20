// Stand-in for GPUImage's single-value filter (shortened name s): keeps its value (k) and the uniform location
// it is set at (n); nothing is drawn here (see f_2).
package f.a.a.a.a.e;

public class s extends f_2 {

    public float k;
    public int n;
}
