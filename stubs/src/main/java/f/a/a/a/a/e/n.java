// Stand-in for a GPUImage filter without settings (shortened name n): keeps no values; nothing is
// drawn here (see f_2).
package f.a.a.a.a.e;

public class n extends f_2 {
}
