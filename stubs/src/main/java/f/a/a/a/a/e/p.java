// Stand-in for GPUImage's pixelation filter (shortened name p): keeps its value (l) and the uniform location
// it is set at (k); nothing is drawn here (see f_2).
package f.a.a.a.a.e;

public class p extends f_2 {

    public int k;
    public float l;
}
