// Stand-in for Firebase Remote Config's fetch handler under the shortened name the code uses: a
// fetch reads remote_config_defaults.properties from the class path (stubs data) in place of the
// server, unless the last fetch is younger than the minimum fetch interval.
package b.b.c.s.l;

import android.content.SharedPreferences;

import b.b.b.b.d.p.e_2;
import b.b.b.b.k.g_2;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class k {
    // Default minimum fetch interval in seconds.
    public static final long j = TimeUnit.HOURS.toSeconds(12);

    public final Executor c;
    public final Cache f = new Cache();
    public final Metadata h;

    public k(Executor executor, SharedPreferences metadata) {
        this.c = executor;
        this.h = new Metadata(metadata);
    }

    public static g_2<Properties> a(k handler, long minimumFetchIntervalSeconds, g_2<Properties> cached) {
        long now = System.currentTimeMillis();
        if (cached.d() && cached.getResult() != null
                && now - handler.f.fetchTimeMillis < TimeUnit.SECONDS.toMillis(minimumFetchIntervalSeconds)) {
            return cached;
        }
        Properties values = new Properties();
        try (InputStream in = k.class.getResourceAsStream("/remote_config_defaults.properties")) {
            if (in == null) {
                throw new FileNotFoundException("remote_config_defaults.properties");
            }
            values.load(in);
        } catch (IOException e) {
            g_2<Properties> failed = new g_2<>();
            failed.setException(e);
            return failed;
        }
        handler.f.put(values, now);
        return e_2.forResult(values);
    }

    public static class Metadata {
        public final SharedPreferences a;

        Metadata(SharedPreferences preferences) {
            this.a = preferences;
        }
    }

    // The last fetched values and when they were fetched.
    public static class Cache {
        private Properties values;
        private long fetchTimeMillis;

        public synchronized g_2<Properties> b() {
            return e_2.forResult(values);
        }

        synchronized void put(Properties values, long fetchTimeMillis) {
            this.values = values;
            this.fetchTimeMillis = fetchTimeMillis;
        }
    }
}
