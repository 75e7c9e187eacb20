// Stand-in for a GPUImage filter without settings (shortened name b_2): keeps no values; nothing is
// drawn here (see f_2).
package f.a.a.a.a.e;

public class b_2 extends f_2 {
}
