// Stand-in for FirebaseRemoteConfigSettings under the shortened name the code uses: the minimum
// fetch interval, set through the nested builder.
package b.b.c.s;

import b.b.c.s.l.k;

public class g_2 {
    public final long minimumFetchIntervalInSeconds;

    public g_2(b_2 builder, Object unused) {
        this.minimumFetchIntervalInSeconds = builder.b_4;
    }

    public static class b_2 {
        public long b_4 = k.j;
    }
}
