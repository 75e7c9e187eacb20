// Stand-in for Universal Image Loader's logger (utils.L) under the shortened name the code uses:
// writes to android.util.Log under UIL's tag.
package app.image.util;

import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

public final class c_2 {

    // log with a priority of android.util.Log
    public static void a(int priority, Throwable ex, String message, Object... args) {
        String log = args.length > 0 ? String.format(message, args) : message;
        if (ex != null) {
            log = log + "\n" + Log.getStackTraceString(ex);
        }
        Log.println(priority, ImageLoader.TAG, log);
    }

    // warning
    public static void c(String message, Object... args) {
        a(Log.WARN, null, message, args);
    }
}
