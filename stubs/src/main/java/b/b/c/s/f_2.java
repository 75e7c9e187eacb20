// Stand-in for FirebaseRemoteConfig under the shortened name the code uses: serves the activated
// values, which its fetch handler fetches from remote_config_defaults.properties (stubs data)
// instead of a server. A key with no value reads as false / 0.
package b.b.c.s;

import android.content.Context;

import b.b.c.s.l.k;

import java.util.Properties;
import java.util.concurrent.Executor;

public class f_2 {
    // Runs work at once on the calling thread: nothing here waits on a network.
    public final Executor b_4 = Runnable::run;
    public final k f;
    volatile Properties active = new Properties();

    f_2(Context context) {
        this.f = new k(b_4, context.getSharedPreferences("frc_metadata", Context.MODE_PRIVATE));
    }

    public boolean a(String key) {
        return Boolean.parseBoolean(active.getProperty(key));
    }

    public long b(String key) {
        String value = active.getProperty(key);
        return value == null ? 0L : Long.parseLong(value.trim());
    }
}
