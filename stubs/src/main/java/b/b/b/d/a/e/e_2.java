// Stand-in for Play Core's request-review call under the shortened name the code uses: no review
// service answers it here, so the request's task fails.
package b.b.b.d.a.e;

import b.b.b.d.a.g.m;

public class e_2 implements Runnable {
    private final m<?> errors;

    public e_2(g_2 service, m<?> errors, m<?> result) {
        this.errors = errors;
    }

    @Override
    public void run() {
        errors.setException(new IllegalStateException("In-app review service is not available"));
    }
}
