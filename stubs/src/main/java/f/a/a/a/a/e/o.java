// Stand-in for GPUImage's posterize filter (shortened name o): keeps its value (k) and the uniform location
// it is set at (l); nothing is drawn here (see f_2).
package f.a.a.a.a.e;

public class o extends f_2 {

    public int k;
    public int l;
}
