// Stand-in for Firebase Remote Config's component under the shortened name the code uses: makes
// the default Remote Config instance of the app.
package b.b.c.s;

import android.content.Context;

public class j_2 {
    private final Context context;
    private f_2 defaultConfig;

    public j_2(Context context) {
        this.context = context;
    }

    public synchronized f_2 a() {
        if (defaultConfig == null) {
            defaultConfig = new f_2(context);
        }
        return defaultConfig;
    }
}
