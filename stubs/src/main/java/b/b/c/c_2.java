// Stand-in for FirebaseApp under the shortened name the code uses: the default app of the running
// application, whose component container holds the Remote Config component.
package b.b.c;

import android.app.ActivityThread;
import android.content.Context;

import b.b.c.s.j_2;

import java.util.HashMap;
import java.util.Map;

public class c_2 {
    private static c_2 defaultApp;

    public final Components d = new Components();

    private c_2(Context context) {
        d.components.put(j_2.class, new j_2(context));
    }

    // The default app, bound to the running application as Firebase's start-up provider would bind it.
    public static synchronized c_2 f() {
        if (defaultApp == null) {
            defaultApp = new c_2(ActivityThread.currentApplication());
        }
        return defaultApp;
    }

    // Checks the app was not deleted; the default app here never is.
    public void a() {
    }

    public static class Components {
        private final Map<Class<?>, Object> components = new HashMap<>();

        public <T> T a(Class<T> type) {
            return type.cast(components.get(type));
        }
    }
}
