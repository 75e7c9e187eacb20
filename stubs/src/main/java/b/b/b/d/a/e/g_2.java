// Stand-in for Play Core's in-app review service under the shortened name the code uses: its
// client runs each request at once, since there is no Play Store review service to bind here; the
// package name and a logger.
package b.b.b.d.a.e;

import android.content.Context;
import android.util.Log;

import java.util.Locale;

public class g_2 {
    public static final Logger c = new Logger();

    public final Client a = new Client();
    public final String b;

    public g_2(Context context) {
        this.b = context.getPackageName();
    }

    public static class Client {
        public void a(Runnable request) {
            request.run();
        }
    }

    public static class Logger {
        public void a(int priority, String format, Object... args) {
            Log.println(priority, "ReviewService", String.format(Locale.US, format, args));
        }
    }
}
