// Stand-in for GPUImage's RGB filter (shortened name u): keeps the three channel values set by
// a(float), b(float) and c(float); nothing is drawn here (see f_2).
package f.a.a.a.a.e;

public class u extends f_2 {

    public float k;
    public float l;
    public float m;

    public void a(float value) {
        k = value;
    }

    public void b(float value) {
        l = value;
    }

    public void c(float value) {
        m = value;
    }
}
