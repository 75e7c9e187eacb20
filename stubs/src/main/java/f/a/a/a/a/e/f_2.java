// Stand-in for GPUImage's GPUImageFilter (shortened name f_2), the base of all filters: there is no
// GL here, so a filter only keeps the values the code sets on it and nothing is drawn.
package f.a.a.a.a.e;

import java.util.HashMap;
import java.util.Map;

public class f_2 {

    /** Shader uniform values by location, as set through a(int, float) and e_2. */
    public final Map<Integer, Number> uniforms = new HashMap<>();

    /** setFloat: keeps the value of a uniform. */
    public void a(int location, float value) {
        uniforms.put(location, value);
    }

    /** runOnDraw: there is no draw pass here, so the task runs at once. */
    public void a(Runnable runnable) {
        runnable.run();
    }
}
