// Stand-in for Firebase Remote Config's set-settings call under the shortened name the code uses:
// stores the minimum fetch interval in the fetch metadata, where the fetch reads it.
package b.b.c.s;

import java.util.concurrent.Callable;

public class e_2 implements Callable<Void> {
    private final f_2 remoteConfig;
    private final g_2 settings;

    public e_2(f_2 remoteConfig, g_2 settings) {
        this.remoteConfig = remoteConfig;
        this.settings = settings;
    }

    @Override
    public Void call() {
        remoteConfig.f.h.a.edit()
                .putLong("minimum_fetch_interval_in_seconds", settings.minimumFetchIntervalInSeconds)
                .commit();
        return null;
    }
}
