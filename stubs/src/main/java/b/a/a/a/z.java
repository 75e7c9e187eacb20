// Stand-in for Play Billing's broadcast manager under the shortened name the code uses: holds the
// context, the purchases-updated receiver and the purchases listener.
package b.a.a.a;

import android.content.Context;

public class z {
    public final Context a;
    public final a0 b;
    private final i_2 listener;

    public z(Context context, i_2 listener) {
        this.a = context;
        this.listener = listener;
        this.b = new a0(this);
    }

    public i_2 a() {
        return listener;
    }
}
