// Stand-in for GPUImage's filter group (shortened name j_2): keeps its filters in k, in the order
// they apply; nothing is drawn here (see f_2).
package f.a.a.a.a.e;

import java.util.ArrayList;
import java.util.List;

public class j_2 extends f_2 {

    public List<f_2> k;

    public j_2(List<f_2> filters) {
        k = new ArrayList<>(filters);
    }
}
