// Stand-in for a GPUImage filter without settings (shortened name m): keeps no values; nothing is
// drawn here (see f_2).
package f.a.a.a.a.e;

public class m extends f_2 {
}
