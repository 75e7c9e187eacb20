// Stand-in for a GPUImage edge-detection filter group (shortened name z): a first stage (f_2),
// then the 3x3 sampling stage (a_2) at index 1 whose line size the code sets; nothing is drawn.
package f.a.a.a.a.e;

import java.util.Arrays;

public class z extends j_2 {

    public z() {
        super(Arrays.asList(new f_2(), new a_2()));
    }
}
