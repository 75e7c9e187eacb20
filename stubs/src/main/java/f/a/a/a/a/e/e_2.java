// Stand-in for GPUImage's setInteger task of GPUImageFilter (shortened name e_2): when run, it
// keeps an integer uniform value on its filter.
package f.a.a.a.a.e;

public class e_2 implements Runnable {

    private final f_2 filter;
    private final int location;
    private final int value;

    public e_2(f_2 filter, int location, int value) {
        this.filter = filter;
        this.location = location;
        this.value = value;
    }

    @Override
    public void run() {
        filter.uniforms.put(location, value);
    }
}
