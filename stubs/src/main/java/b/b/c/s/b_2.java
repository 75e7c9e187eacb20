// Stand-in for Firebase Remote Config's activate step under the shortened name the code uses: makes
// the last fetched values the active ones; the task's result tells whether they changed.
package b.b.c.s;

import b.b.b.b.d.p.e_2;
import b.b.b.b.k.SuccessContinuation;
import b.b.b.b.k.g_2;

import java.util.Properties;

public class b_2 implements SuccessContinuation<Void, Boolean> {
    private final f_2 remoteConfig;

    public b_2(f_2 remoteConfig) {
        this.remoteConfig = remoteConfig;
    }

    @Override
    public g_2<Boolean> then(Void unused) {
        Properties fetched = remoteConfig.f.f.b().getResult();
        boolean changed = fetched != null && fetched != remoteConfig.active;
        if (changed) {
            remoteConfig.active = fetched;
        }
        return e_2.forResult(changed);
    }
}
