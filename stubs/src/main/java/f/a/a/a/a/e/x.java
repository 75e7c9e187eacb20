// Stand-in for a GPUImage filter without settings (shortened name x): keeps no values; nothing is
// drawn here (see f_2).
package f.a.a.a.a.e;

public class x extends f_2 {
}
