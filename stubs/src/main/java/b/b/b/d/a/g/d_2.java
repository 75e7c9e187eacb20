// Stand-in for Play Core's TaskExecutors under the shortened name the code uses: the main-thread
// executor.
package b.b.b.d.a.g;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class d_2 {
    public static final Executor a = command -> new Handler(Looper.getMainLooper()).post(command);
}
